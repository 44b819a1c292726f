/* A small replacement of HTMLBuilder from cat.inspiracio.html, another library of the maker of this
 * plugin, which no registry serves. Only the member that the plugin calls. */
package cat.inspiracio.html;

import java.io.IOException;
import java.io.Reader;

import org.jsoup.helper.W3CDom;
import org.jsoup.nodes.CDataNode;
import org.jsoup.parser.Parser;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/** Parses HTML into a W3C DOM, the doctype kept. */
public class HTMLBuilder
{

    /** Hands the parsing to jsoup and converts its tree to a W3C DOM.
        @param reader
        Reader.
        @return Document.
        @throws IOException */
    public Document parse(final Reader reader)
    throws IOException
    {
        final Document d = W3CDom.convert(Parser.htmlParser().parseInput(reader, ""));
        cdata(d);
        return d;
    }

    /** W3CDom converts CDATA to text: turns it back into CDATA sections. */
    private void cdata(final Node n)
    {
        for (Node c = n.getFirstChild(); null != c; c = c.getNextSibling())
        {
            if (c.getUserData(W3CDom.SourceProperty) instanceof CDataNode)
            {
                final Node s = c.getOwnerDocument().createCDATASection(c.getNodeValue());
                n.replaceChild(s, c);
                c = s;
            }
            cdata(c);
        }
    }

}
