/*
 * Checks Resolver's naming on worked paths, including hyphens turned into underscores and the root
 * package webapp.
 */
package cat.inspiracio.orange;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Package and class names from a page's path in the webapp. */
public class ResolverTest
{

    @Test
    public void names()
    {
        final Resolver r = new Resolver();
        assertEquals("webapp", r.packageName("/index.html"));
        assertEquals("Index", r.className("/index.html"));
        assertEquals("a.b", r.packageName("/a/b/c.html"));
        assertEquals("C", r.className("/a/b/c.html"));
        assertEquals("my_folder", r.packageName("/my-folder/my-page.html"));
        assertEquals("My_page", r.className("/my-folder/my-page.html"));
        assertEquals("a.C", r.fqcn("/a/b.html", "c.html"));
        assertEquals("d.E", r.fqcn("/a/b.html", "/d/e.html"));
        // "../f.html" climbs from /a to the root, so the page /f.html lands in webapp.
        assertEquals("webapp.F", r.fqcn("/a/b.html", "../f.html"));
    }

}
