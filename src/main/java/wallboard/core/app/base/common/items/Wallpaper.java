/*
 * A plain data object, filled by its Builder from parsed JSON or a database row. After building,
 * only url, unlocked and favorite can change, through setters. The Builder writes straight into
 * one Wallpaper, and build() hands back that same object.
 */
package wallboard.core.app.base.common.items;

/**
 * A catalogue wallpaper: a video at url with a thumbnail. A locked one is unlocked with a coin, or
 * bought when it has a sku.
 */
public class Wallpaper {

    private String name;
    private String url;
    private String thumbUrl;
    /**
     * Comes from the catalogue. unlocked records the user's own unlock, and the grid shows the
     * lock only when this is true and unlocked is false.
     */
    private boolean locked;
    private String sku;
    private boolean unlocked;
    private boolean favorite;

    public static Builder builder() {
        return new Builder();
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public boolean isLocked() {
        return locked;
    }

    public String getSku() {
        return sku;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public static class Builder {

        /**
         * Every setter writes into this one instance, and build() returns it without copying. A
         * builder reused after build() therefore changes the wallpaper already returned.
         */
        private final Wallpaper wallpaper = new Wallpaper();

        public Builder name(String name) {
            wallpaper.name = name;
            return this;
        }

        public Builder url(String url) {
            wallpaper.url = url;
            return this;
        }

        public Builder thumbUrl(String thumbUrl) {
            wallpaper.thumbUrl = thumbUrl;
            return this;
        }

        public Builder locked(boolean locked) {
            wallpaper.locked = locked;
            return this;
        }

        public Builder sku(String sku) {
            wallpaper.sku = sku;
            return this;
        }

        public Builder unlocked(boolean unlocked) {
            wallpaper.unlocked = unlocked;
            return this;
        }

        public Builder favorite(boolean favorite) {
            wallpaper.favorite = favorite;
            return this;
        }

        /**
         * Returns the same object on every call.
         */
        public Wallpaper build() {
            return wallpaper;
        }
    }
}
