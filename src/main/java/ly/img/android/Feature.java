/*
 * Lists the editor modules a license can cover, each tagged with the lowercase key used to match
 * it; parse maps a key back to its constant.
 */
package ly.img.android;

public enum Feature{
    TEXT          ("text"),
    BRUSH         ("brush"),
    FOCUS         ("focus"),
    FRAME         ("frame"),
    MAGIC         ("magic"),
    CAMERA        ("camera"),
    FILTER        ("filter"),
    STICKER       ("sticker"),
    OVERLAY       ("overlay"),
    TRANSFORM     ("transform"),
    ADJUSTMENTS     ("adjustment");

    /**
     * This is the key that parse compares; ADJUSTMENTS uses the singular "adjustment".
     */
    String name;

    private Feature(String name){
        this.name = name;
    }

    public static Feature parse(String name){
        for (Feature action: Feature.values()) {
            if(action.name.equals(name))
                return action;
        }
        // An unknown or null key matches no constant and yields null rather than throwing.
        return null;
    }
}
