package uiutils;

/**
 * One banner page: an image URL, or the name of a drawable shown in its place ("ad_def", the
 * placeholder page).
 */
public final class BannerItem {

    public String img;

    public BannerItem(String img) {
        this.img = img;
    }

    public String getImg() {
        return img;
    }

    /** True when img is a URL to load, false when it names a drawable. */
    public boolean isUrl() {
        return img != null && (img.startsWith("http://") || img.startsWith("https://"));
    }

    @Override
    public String toString() {
        return "BannerItem{" + img + "}";
    }
}
