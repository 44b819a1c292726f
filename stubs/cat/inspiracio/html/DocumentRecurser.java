/* A small replacement of DocumentRecurser from cat.inspiracio.html, another library of the maker of
 * this plugin, which no registry serves. Only the members that the plugin calls. */
package cat.inspiracio.html;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Walks a DOM depth first. */
public abstract class DocumentRecurser<T>
{

    /** Calls open on each element before its children.
        @param n
        Node.
        @return DocumentRecurser. */
    protected DocumentRecurser<T> node(final Node n)
    {
        if (n instanceof Element)
        {
            open((Element) n);
        }
        for (Node c = n.getFirstChild(); null != c; c = c.getNextSibling())
        {
            node(c);
        }
        return this;
    }

    /** @param e
        Element.
        @return DocumentRecurser. */
    protected abstract DocumentRecurser<T> open(final Element e);

}
