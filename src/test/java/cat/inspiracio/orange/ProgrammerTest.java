/*
 * Tests the generator end to end: each page is parsed to a DOM, turned into Java by Programmer
 * with names from Resolver, compiled in process, loaded through a new class loader and rendered
 * into a mock page context. The expected strings fix the rendering rules for text, attributes,
 * control attributes, substitution, imports and server scripts. One test checks Part.parse
 * directly, including its error message.
 */
package cat.inspiracio.orange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cat.inspiracio.html.HTMLBuilder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.jsp.PageContext;
import javax.tools.ToolProvider;

import org.apache.maven.plugin.logging.SystemStreamLog;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;

/** Pages generated as OrangeMojo does, compiled, and rendered through Template. */
public class ProgrammerTest
{

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /** Generates each page (path, html, path, html, ...), compiles them all and renders the first.
        @return The response body, less the html, head and body tags that the parser adds. */
    private String render(final String... pages)
    throws Exception
    {
        final Resolver resolver = new Resolver();
        // -d puts the classes into the temporary folder, and the test's own class path lets the
        // generated code find Template and the servlet classes.
        final List<String> args = new ArrayList<String>(Arrays.asList("-d", folder.getRoot()
            .getPath(), "-cp", System.getProperty("java.class.path")));
        // pages alternates path and HTML, so i steps by two and pages[i + 1] is the content.
        for (int i = 0; i < pages.length; i += 2)
        {
            final String packageName = resolver.packageName(pages[i]);
            final String className = resolver.className(pages[i]);
            final File java = new File(folder.getRoot(), className + ".java");
            try (final Writer w = new FileWriter(java))
            {
                final Programmer p = new Programmer(w);
                p.setPath(pages[i]);
                p.setLog(new SystemStreamLog());
                p.setPackage(packageName);
                p.setClass(className);
                p.generate(new HTMLBuilder().parse(new StringReader(pages[i + 1])));
            }
            args.add(java.getPath());
        }
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
            args.toArray(new String[0])));
        // The loader's parent is the test's loader, so Template in the generated classes is the
        // same class as in the cast below.
        final URL[] urls = {folder.getRoot().toURI().toURL()};
        try (final URLClassLoader loader = new URLClassLoader(urls, getClass().getClassLoader()))
        {
            // Resolving a page against itself gives its own name: "/a/page.html" gives "a.Page".
            final String name = resolver.fqcn(pages[0], pages[0]);
            final MockPageContext pc = new MockPageContext();
            final Template t = (Template) loader.loadClass(name).getConstructor(PageContext.class)
                .newInstance(pc);
            t.render();
            // Without the flush, output may still sit in the writer's buffer and the body would
            // miss it.
            pc.getOut().flush();
            final String body = ((MockHttpServletResponse) pc.getResponse()).getContentAsString();
            // The parser wraps every page in html, head and body tags; cutting them leaves only
            // the page's own markup to compare.
            return body.replace("<html><head></head><body>", "").replace("</body></html>", "");
        }
    }

    @Test
    public void text()
    throws Exception
    {
        // The parser decodes "&lt;" inside the expression, so it yields "<i>1", which is escaped
        // again; "\${x}" stays literal, and the comment and CDATA write nothing.
        assertEquals("<!DOCTYPE html><p>a &amp; b &lt;i>1 ${x}</p> <p>c</p>",
            render("/text.html", "<!DOCTYPE html><p>a &amp; b ${\"&lt;i>\" + 1} \\${x}"
                + "<!-- comment --><![CDATA[cdata]]></p> \n <p>c</p>"));
    }

    @Test
    public void attributes()
    throws Exception
    {
        // Quotes become &quot;; '' and 'true' give bare attributes, 'false' none; e's true and f's
        // false expressions behave the same way, and h joins text with 1 + 1 as "2".
        assertEquals("<input a=\"x &quot;y&quot;\" b c e g=\"say &quot;hi&quot;\""
            + " h=\"say &quot;hi&quot; 2\"/>",
            render("/attributes.html", "<input a='x \"y\"' b='' c='true' d='false' e='${1 < 2}'"
                + " f='${1 > 2}' g='${\"say \\\"hi\\\"\"}' h='say \"hi\" ${1 + 1}'>"));
    }

    @Test
    public void control()
    throws Exception
    {
        // On u, data-if runs once before the loop: n++ == 0 is true, so both passes write, giving
        // 0 and 1.
        assertEquals("<p>yes</p><b>x</b><b>y</b><i>0</i><i>1</i><u>0</u><u>1</u>",
            render("/control.html", "<p data-if='1 < 2'>yes</p><p data-if='1 > 2'>no</p>"
                + "<b data-for='String s : java.util.Arrays.asList(\"x\", \"y\")'>${s}</b>"
                + "<script type='server/java'>int k = 0; int n = 0;</script>"
                + "<i data-while='k < 2'>${k++}</i>"
                + "<u data-for='int j = 0; j < 2; ++j' data-if='n++ == 0'>${j}</u>"));
    }

    @Test
    public void substitute()
    throws Exception
    {
        // "b/other.html" resolves against /a/page.html to a.b.Other, whose output replaces the div
        // and its content "x".
        assertEquals("<p>before</p><b>other</b>",
            render("/a/page.html", "<p>before</p><div data-substitute='b/other.html'>x</div>",
                "/a/b/other.html", "<b>other</b>"));
    }

    @Test
    public void imports()
    throws Exception
    {
        // The trailing comma and space in the import list are accepted, and Arrays is usable
        // unqualified.
        assertEquals("<p>[1, 2]</p>", render("/imports.html",
            "<p data-import='java.util.Arrays, '>${Arrays.asList(1, 2)}</p>"));
    }

    @Test
    public void scripts()
    throws Exception
    {
        // Both server/java scripts share the local s, giving "ab"; the declared method gives
        // twice(2) = 4; a plain script passes through unescaped.
        assertEquals("<p>ab4</p><script>if (a < b && c) f();</script>",
            render("/scripts.html", "<script type='server/java'>String s = \"a\";</script>"
                + "<script type='server/java-declarations'>int twice(int x){return 2 * x;}</script>"
                + "<script type='server/java'>s += \"b\";</script><p>${s}${twice(2)}</p>"
                + "<script>if (a < b && c) f();</script>"));
    }

    @Test
    public void parts()
    throws Exception
    {
        assertEquals(Arrays.<Part>asList(new Literal("a"), new Expression("x"), new Literal("b")),
            Part.parse("a${x}b"));
        // The backslash keeps "${x}" literal, and it joins the following space in one Literal.
        assertEquals(Arrays.<Part>asList(new Literal("${x} "), new Expression("y")),
            Part.parse("\\${x} ${y}"));
        try
        {
            Part.parse("a${x");
            fail();
        }
        catch (final IOException e)
        {
            assertTrue(e.getMessage().startsWith("Unterminated expression"));
        }
    }

}
