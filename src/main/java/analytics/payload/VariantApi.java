package analytics.payload;

/**
 * Entry point of the variant API, created with each VariantHolder.
 */
public final class VariantApi {
}
