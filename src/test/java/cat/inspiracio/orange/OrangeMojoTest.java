/*
 * Runs the goal on a project built in a temporary folder: pages are written under src/main/webapp,
 * the goal's private parameter fields are set by reflection, and what execute writes under
 * target/generated-sources is read back. One test checks the packages, names and count of
 * generated classes and the added source root; the other expects a page with an unclosed
 * expression to fail the build.
 */
package cat.inspiracio.orange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.project.MavenProject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The goal as Maven runs it: parameters set into the private fields, paths relative to the
    project's base directory. */
public class OrangeMojoTest
{

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private MavenProject project;

    private OrangeMojo mojo()
    throws Exception
    {
        project = new MavenProject();
        // The pom sits in the temporary root, so that root is the project's base directory against
        // which the relative paths below are taken.
        project.setFile(new File(folder.getRoot(), "pom.xml"));
        final OrangeMojo mojo = new OrangeMojo();
        set(mojo, "webapp", "src/main/webapp");
        set(mojo, "generatedSources", "target/generated-sources");
        set(mojo, "project", project);
        return mojo;
    }

    private void set(final Object o, final String name, final Object value)
    throws Exception
    {
        // getDeclaredField sees only fields declared on the goal's own class; setAccessible allows
        // writing the private ones.
        final Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    private void page(final String path, final String content)
    throws Exception
    {
        final File f = new File(folder.getRoot(), "src/main/webapp/" + path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes("UTF-8"));
    }

    private String read(final File f)
    throws Exception
    {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @Test
    public void generatesOneClassPerPage()
    throws Exception
    {
        page("index.html", "<p>Hello ${name}</p>");
        page("a/b/my-page.html", "<p>Nested</p>");
        // Not a page: the count of two files below expects no source from it.
        page("style.css", "p{}");
        mojo().execute();

        final File generated = new File(folder.getRoot(), "target/generated-sources");
        final String index = read(new File(generated, "webapp/Index.java"));
        assertTrue(index.startsWith("package webapp;"));
        assertTrue(index.contains("public class Index extends Template{"));
        // "my-page" becomes the class My_page, and its folders become the package a.b.
        final String nested = read(new File(generated, "a/b/My_page.java"));
        assertTrue(nested.startsWith("package a.b;"));
        assertTrue(nested.contains("public class My_page extends Template{"));
        assertEquals(2, Files.walk(generated.toPath()).filter(Files::isRegularFile).count());
        // The generated folder, as an absolute path, is expected as the first compile source root.
        assertEquals(generated.getAbsolutePath(), project.getCompileSourceRoots().get(0));
    }

    @Test(expected = MojoFailureException.class)
    public void unterminatedExpressionFails()
    throws Exception
    {
        page("broken.html", "<p>${name</p>");
        mojo().execute();
    }

}
