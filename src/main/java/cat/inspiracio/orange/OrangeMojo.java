/*
 * Maven goal, bound by default to generate-sources, that walks the webapp directory, turns every
 * .html file into a Java source under the generated-sources directory, and then adds that
 * directory as a compile source root. execute first makes both configured paths absolute and then
 * recurses through the tree. Each HTML file is parsed with HTMLBuilder into a DOM node, and
 * Resolver maps its webapp-relative path to a package and class name. A Programmer then writes the
 * class to the matching file. Any exception is wrapped in a MojoFailureException, which fails the
 * build.
 */
package cat.inspiracio.orange;

import cat.inspiracio.html.HTMLBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Path;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.project.MavenProject;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/** OrangeMojo. */
@Mojo
(
    name = "orange",
    defaultPhase = LifecyclePhase.GENERATE_SOURCES //
)

public class OrangeMojo
extends AbstractMojo
{

    @Parameter
    (
        property = "orange.webapp",
        defaultValue = "src/main/webapp" //
    )

    private String webapp;

    @Parameter
    (
        property = "orange.generatedSources",
        defaultValue = "target/generated-sources" //
    )

    private String generatedSources;

    @Parameter(defaultValue = "${project}")
    private MavenProject project;

    private final Log log;

    private final Resolver resolver;

    public OrangeMojo()
    {
        super();
        // The log is fetched once here and shared with every Programmer through setLog.
        log = getLog();
        resolver = new Resolver();
    }

    public void execute()
    throws MojoExecutionException, MojoFailureException
    {
        try
        {
            log.info("Orange mojo");
            situate();
            recurse(new File(webapp));
            // Registered only after every file has been written, so an earlier failure leaves the
            // project's source roots unchanged.
            project.addCompileSourceRoot(generatedSources);
        }
        catch (final Exception e)
        {
            throw new MojoFailureException("orange-maven-plugin", e);
        }
    }

    // Makes both paths absolute against the project base directory; an absolute path stays as it
    // is. It must run before recurse and generate, which strip the webapp prefix by its length.
    private void situate()
    {
        final Path base = project.getBasedir().getAbsoluteFile().toPath();
        webapp = base.resolve(webapp).toString();
        generatedSources = base.resolve(generatedSources).toString();
    }

    private void recurse(final File f)
    throws Exception
    {
        log.info(f.getAbsolutePath());
        // Directories are descended into; other files are generated only when their name ends in
        // .html and are otherwise ignored.
        if (f.isDirectory())
        {
            for (final File n : f.listFiles())
            {
                recurse(n);
            }
        }
        else if (isHTML(f))
        {
            generate(f);
        }
    }

    private void generate(final File f)
    throws Exception
    {
        // Example: with webapp /p/src/main/webapp and file /p/src/main/webapp/a/b.html, path is
        // /a/b.html, keeping the leading separator; this only works because situate made webapp
        // absolute first.
        final String path = f.getPath().substring(webapp.length());
        final String packageName = resolver.packageName(path);
        final String className = resolver.className(path);
        final File java = java(packageName, className);
        Node n = null;
        try (final Reader r = new FileReader(f))
        {
            // Parsing finishes before the FileWriter opens, so a parse error leaves any existing
            // generated file untouched instead of truncating it.
            n = parse(r);
        }
        try (final Writer w = new FileWriter(java))
        {
            final Programmer p = new Programmer(w);
            p.setPath(path);
            p.setLog(log);
            p.setPackage(packageName);
            p.setClass(className);
            p.generate(n);
        }
    }

    private Node parse(final Reader reader)
    throws IOException, SAXException
    {
        return new HTMLBuilder().parse(reader);
    }

    private boolean isHTML(final File f)
    {
        return f.getName().endsWith(".html");
    }

    private File java(final String packageName, final String className)
    {
        // Dots become directory separators, so package a.b gives generatedSources/a/b; mkdirs
        // creates any missing levels, and its result is not checked.
        final File d = new File(generatedSources + "/" +
            packageName.replaceAll("\\.", "/"));
        d.mkdirs();
        return new File(d, className + ".java");
    }

}
