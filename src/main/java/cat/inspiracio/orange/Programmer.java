/*
 * Turns a parsed HTML DOM into the source of a Template subclass whose render method reproduces
 * the page. The setters must be called before generate. generate writes the package and imports,
 * opens the class, the constructor and render, walks the node tree, then closes render, appends
 * the collected declarations and closes the class. Static markup is gathered with ww and emitted
 * as write("...") calls whenever a flush happens. data-if, data-for and data-while wrap an element
 * in Java control statements, data-substitute calls another generated template, and ${...} in text
 * and attributes becomes Java evaluated at render time.
 */
package cat.inspiracio.orange;

import cat.inspiracio.html.DocumentRecurser;

import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.apache.maven.plugin.logging.Log;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Programmer. */
class Programmer
extends ProgramWriter
{

    private Log log;

    private String packageName;

    private String className;

    /**
     * Webapp-relative path of the source HTML, against which dataSubstitute resolves template
     * names.
     */
    private String path;

    /** @param w
        Writer. */
    Programmer(final Writer w)
    {
        super(w);
    }

    /** @param l
        Log. */
    void setLog(final Log l)
    {
        log = l;
    }

    void setPath(final String s)
    {
        path = s;
    }

    /** @param p
        String. */
    void setPackage(final String p)
    {
        packageName = p;
    }

    /** @param c
        String. */
    void setClass(final String c)
    {
        className = c;
    }

    /** @param n
        Node.
        @throws Exception */
    void generate(final Node n)
    throws Exception
    {
        // init has to run first: findImports strips data-import attributes before node walks the
        // tree, and the imports must precede the class.
        init(n);
        node(n);
        // Declarations are collected by script during node, so close has to come after it.
        close();
    }

    private void init(final Node n)
    throws IOException
    {
        packageDeclaration();
        importStatements(n);
        // Each indent raises the nesting by one, first for class members and then for the render
        // body; endRender and endClass undo them.
        startClass().constructor().startRender();
    }

    private void close()
    throws IOException
    {
        endRender().declarations().endClass();
    }

    /** @return Programmer
        @throws IOException */
    Programmer packageDeclaration()
    throws IOException
    {
        write("package ").write(packageName).writeln(';').writeln();
        return this;
    }

    /** @return Programmer
        @throws IOException */
    Programmer startClass()
    throws IOException
    {
        write("public class ").write(className)
            .writeln(" extends Template{").writeln().indent();
        return this;
    }

    /** @return Programmer
        @throws IOException */
    Programmer constructor()
    throws IOException
    {
        write("public ").write(className)
            .writeln("(PageContext pc){super(pc);}").writeln();
        return this;
    }

    /** @return Programmer
        @throws IOException */
    Programmer startRender()
    throws IOException
    {
        writeln("@Override public final void render() throws Exception {")
            .indent();
        return this;
    }

    private void importStatements(final Node n)
    throws IOException
    {
        writeImports(findImports(n));
    }

    /** @param n
        Node.
        @return Set<String>
        @throws IOException */
    Set<String> findImports(Node n)
    throws IOException
    {
        // The TreeSet sorts the imports and drops duplicates; Template and PageContext are always
        // included, because the generated class extends Template and its constructor takes a
        // PageContext.
        final Set<String> imports = new TreeSet<String>();
        imports.add("cat.inspiracio.orange.Template");
        imports.add("javax.servlet.jsp.PageContext");
        try
        {
            new DocumentRecurser<Void>()
            {
                {
                    // The walk runs from the anonymous class's initializer, so building the
                    // recurser does all the work.
                    node(n);
                }
                protected DocumentRecurser<Void> open(final Element e)
                {
                    if (e.hasAttribute("data-import"))
                    {
                        final String a = e.getAttribute("data-import");
                        // Example: "java.util.List, ,java.util.Map" gives two imports, because
                        // blank entries are skipped after trimming.
                        for (String i : a.split(","))
                        {
                            i = i.trim();
                            if (! Programmer.this.empty(i))
                            {
                                imports.add(i);
                            }
                        }
                        // Removing the attribute means the later markup walk never sees it.
                        e.removeAttribute("data-import");
                    }
                    return this;
                }
            };
            return imports;
        }
        catch (final Exception e)
        {
            // Any failure during the walk is rethrown as an IOException, with the original as its
            // cause.
            throw new IOException(e);
        }
    }

    /** @param imports
        Set<String>.
        @return Programmer
        @throws IOException */
    Programmer writeImports(final Set<String> imports)
    throws IOException
    {
        for (final String i : imports)
        {
            writeln("import " + i + ";");
        }
        writeln();
        return this;
    }

    protected Programmer doctype(final DocumentType type)
    throws IOException
    {
        // The document type's details are ignored; an HTML5 doctype is always emitted.
        return (Programmer) ww("<!DOCTYPE html>");
    }

    protected Programmer element(final Element e)
    throws Exception
    {
        // Each handler except dataSubstitute removes its own attribute and re-enters element.
        // Combined attributes therefore nest as if outside for outside while, e.g. if(c){ for(x){
        // ... } }. An element with data-substitute never reaches data-while.
        if (e.hasAttribute("data-if"))
        {
            return dataIf(e);
        }
        if (e.hasAttribute("data-for"))
        {
            return dataFor(e);
        }
        if (e.hasAttribute("data-substitute"))
        {
            return dataSubstitute(e);
        }
        if (e.hasAttribute("data-while"))
        {
            return dataWhile(e);
        }
        super.element(e);
        return this;
    }

    /** @param e
        Element.
        @return Programmer.
        @throws Exception */
    private Programmer dataIf(final Element e)
    throws Exception
    {
        final String v = e.getAttribute("data-if");
        // Removing the attribute before re-entering element is what stops endless recursion.
        e.removeAttribute("data-if");
        log.info("data-if = " + v);

        // writeln flushes pending markup before the if, so only this element's output falls inside
        // the block.
        writeln("if(" + v + "){").indent();
        // outdent flushes the element's buffered markup first, so that markup lands inside the
        // block before the closing brace.
        element(e).outdent().writeln('}');
        return this;
    }

    /** @param e
        Element.
        @return Programmer.
        @throws Exception */
    private Programmer dataFor(final Element e)
    throws Exception
    {
        final String v = e.getAttribute("data-for");
        e.removeAttribute("data-for");
        log.info("data-for = " + v);

        writeln("for(" + v + "){").indent();
        element(e).outdent().writeln('}');
        return this;
    }

    /** @param e
        Element.
        @return Programmer.
        @throws Exception */
    private Programmer dataWhile(final Element e)
    throws Exception
    {
        final String v = e.getAttribute("data-while");
        e.removeAttribute("data-while");
        log.info("data-while = " + v);

        writeln("while(" + v + "){").indent();
        element(e).outdent().writeln('}');
        return this;
    }

    /** @param e 
        Element.
        @return Programmer 
        @throws IOException */
    private Programmer dataSubstitute(final Element e)
    throws IOException
    {
        final String v = e.getAttribute("data-substitute");
        log.info("data-substitute = " + v);

        // The element's own tag and children are not written; only the substituted template is
        // rendered in their place.
        write("new ").write(new Resolver().fqcn(path, v)).writeln("(pageContext).render();");

        return this;
    }

    protected Programmer open(final Element e)
    throws Exception
    {
        final String tag = e.getTagName();
        // b chooses between a separate end tag and a self-closing one. A childless element without
        // attributes gives "<br" here and "/>" in close, producing "<br/>".
        final boolean b = e.hasChildNodes() || needClosingTag(tag);
        if (0 == e.getAttributes().getLength())
        {
            if (b)
            {
                ww("<" + tag + ">");
            }
            else
            {
                ww("<" + tag);
            }
        }
        else
        {
            ww("<" + tag);
            attributes(e);
            if (b)
            {
                ww(">");
            }
        }
        return this;
    }

    protected Programmer attribute(final String key, final String value)
    throws Exception
    {
        // Boolean handling: an empty value or "true" writes the bare key, and "false" omits the
        // attribute entirely.
        if (empty(value))
        {
            return (Programmer) ww(" " + key);
        }
        else if ("true".equals(value))
        {
            return (Programmer) ww(" " + key);
        }
        else if ("false".equals(value))
        {
            return this;
        }
        else if (! value.contains("${"))
        {
            // A value without ${ is written statically, with any double quotes turned into &quot;
            // by quote.
            return (Programmer) ww(" " + key + "=" + quote(value));
        }
        else if (isExpression(value))
        {
            // The whole value is a single expression: the attribute is
            // written at render time from the expression's value.
            final String expression = value.substring(2, value.length() - 1);
            // write flushes the buffered "<tag" text first, so the runtime attribute call follows
            // it in order.
            write("attribute(").literal(key).writeln(", " + expression + ");");
            return this;
        }
        else
        {
            // Example: class="a ${x} b" buffers ` class="a `, emits write(unquote(x)), then
            // buffers ` b"`.
            ww(" " + key + "=\"");
            for (final Part p : Part.parse(value))
            {
                if (p.isLiteral())
                {
                    ww(p.getLiteral().replaceAll("\"", "&quot;"));
                }
                else
                {
                    write("write(unquote(").write(p.getExpression())
                        .writeln("));");
                }
            }
            return (Programmer) ww("\"");
        }
    }

    /** True when the value string is not null and consists of exactly one
        EL expression.
        @param value
        String.
        @return boolean. */
    boolean isExpression(final String value)
    {
        // 3 < length excludes an empty "${}", so "${x}" is the shortest match; the indexOf check
        // rejects a second ${ such as "${a}${b}".
        return value != null && 3 < value.length() &&
            value.startsWith("${") &&
            value.endsWith("}") &&
            -1 == value.indexOf("${", 2);
    }

    protected Programmer text(final String s)
    throws Exception
    {
        // Whitespace-only text collapses to a single space.
        if (whitespace(s))
        {
            return (Programmer) ww(" ");
        }
        // Example: "a<${x}" buffers "a&lt;" escaped now, then emits write(escape(x)), which
        // escapes at render time.
        for (final Part p : Part.parse(s))
        {
            if (p.isLiteral())
            {
                ww(escape(p.getLiteral()));
            }
            else
            {
                writeln("write(escape(" + p.getExpression() + "));");
            }
        }
        return this;
    }

    /** @param s
        String.
        @return Programmer
        @throws Exception */
    protected Programmer cdata(final String s)
    throws Exception
    {
        // CDATA sections are dropped from the output.
        return this;
    }

    /** @param s
        String.
        @return Programmer
        @throws Exception */
    protected Programmer comment(final String s)
    throws Exception
    {
        // HTML comments are dropped from the output.
        return this;
    }

    protected Programmer close(final Element e)
    throws IOException
    {
        final String tag = e.getTagName();
        final boolean b = e.hasChildNodes() || needClosingTag(tag);
        if (b)
        {
            return (Programmer) ww("</" + tag + ">");
        }
        else
        {
            return (Programmer) ww("/>");
        }
    }

    /** @return Programmer
        @throws IOException */
    private Programmer declarations()
    throws IOException
    {
        if (declarations != null)
        {
            // Declarations come from a HashSet, so identical blocks appear once and their order
            // need not follow the page.
            for (final String d : declarations)
            {
                writeln(d);
            }
        }
        return this;
    }

    private Programmer endRender()
    throws IOException
    {
        // outdent flushes trailing markup into render before the closing brace is written.
        outdent().writeln().writeln('}').writeln();
        return this;
    }

    /** @return Programmer
        @throws IOException */
    private Programmer endClass()
    throws IOException
    {
        outdent().writeln('}').writeln();
        return this;
    }

    /**
     * Filled by script during the walk and read by declarations when the class is closed.
     */
    private final Set<String> declarations = new HashSet<String>();

    /** @param element
        Element.
        @throws Exception */
    protected void script(final Element element)
    throws Exception
    {
        // A script becomes one of three things: a class-member declaration, Java code placed
        // inline in render, or markup written as is.
        if (isDeclaration(element))
        {
            declarations.add(element.getTextContent());
            return;
        }
        if (isServerScript(element))
        {
            final String source = element.getTextContent();
            if (! empty(source))
            {
                // writeln flushes pending markup first, so the server code runs after the markup
                // that precedes it in the page.
                writeln(source);
            }
            return;
        }
        open(element);
        final String s = element.getTextContent();
        if (! empty(s))
        {
            // The script body goes out unescaped, unlike ordinary text.
            ww(s);
        }
        close(element);
    }

    /** @param e
        Element.
        @return boolean */
    boolean isServerScript(final Element e)
    {
        return "server/java".equals(e.getAttribute("type"));
    }

    /** @param e
        Element.
        @return boolean */
    private boolean isDeclaration(final Element e)
    {
        return "server/java-declarations".equals(e.getAttribute("type"));
    }

    /** @param n
        Node.
        @return Programmer
        @throws Exception */
    protected Programmer node(final Node n)
    throws Exception
    {
        // Overridden only to narrow the return type to Programmer for chaining.
        return (Programmer) super.node(n);
    }

}
