// Stand-in for the Flurry analytics SDK's variant API entry point, which lies outside
// analytics.payload (not served here); each VariantHolder creates one. It does nothing here.
package analytics.payload;

public final class VariantApi {
}
