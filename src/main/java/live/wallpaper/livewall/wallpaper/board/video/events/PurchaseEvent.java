/*
 * An immutable request pairing a screen type with the product id to buy. Both fields are fixed
 * when it is created.
 */
package live.wallpaper.livewall.wallpaper.board.video.events;

/**
 * Asks the screen of this type (1 main, 2 preview) to buy a product.
 */
public class PurchaseEvent {

    public final int type;
    public final String productId;

    public PurchaseEvent(int type, String productId) {
        this.type = type;
        this.productId = productId;
    }
}
