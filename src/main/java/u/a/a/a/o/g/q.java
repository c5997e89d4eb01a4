package u.a.a.a.o.g;

/**
 * Three cache modes that carry no data beyond their names and ordinals.
 */
public enum q {
    USE_CACHE,
    SKIP_CACHE_LOOKUP,
    IGNORE_CACHE_EXPIRATION;

    private q() {
    }
}
