/*
 * Declares an empty public class in the thread package, with no fields or methods.
 */
package com.mobile.douyin.downloader.thread;

public class DownloadTaskThread {
}
