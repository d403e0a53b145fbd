/*
 * One album image, with its URL taken from the element text and an optional size taken from the
 * size attribute.
 */
package org.ixredor.lastfm.objects;

import org.jdom2.Element;

public class Image extends BaseObject {

    private String url;
    private Size size;

    public enum Size {
        small, medium, large, extralarge, mega
    }

    public Image() {
    }

    public Image(Element element) {
        url = element.getText();

        String size = element.getAttribute("size").getValue();
        if (size != null && !size.isEmpty()) {
            // The attribute must match a constant name exactly, for example "large"; an empty
            // value leaves size null.
            this.size = Size.valueOf(size);
        }
    }

    public String getUrl() {
        return url;
    }

    public Size getSize() {
        return size;
    }
}
