package cat.inspiracio.orange;

import java.net.URI;

/** Resolver: from the path of a page inside the webapp, e.g. "/a/b.html", to the package and the
    class that the page is compiled into. */
class Resolver
{

    /** The folders joined by dots: "/a/b/c.html" gives "a.b". A page at the webapp root goes into
        package "webapp".
        @param path
        String.
        @return String. */
    String packageName(final String path)
    {
        // "/a/b/c.html" splits into "", "a", "b" and "c.html". The last name is the file and is
        // skipped. Empty names from a leading or doubled slash are dropped.
        final StringBuilder builder = new StringBuilder();
        final String[] names = path.split("/");
        for (int i = 0; i < names.length - 1; ++i)
        {
            if (! names[i].isEmpty())
            {
                builder.append(0 == builder.length() ? "" : ".").append(identifier(names[i]));
            }
        }
        // No folder at all, as in "/index.html", gives the fixed package "webapp".
        return 0 == builder.length() ? "webapp" : builder.toString();
    }

    /** The file name less ".html", first letter upper case: "/a/b.html" gives "B".
        @param path
        String.
        @return String. */
    String className(final String path)
    {
        // Without a slash, lastIndexOf gives -1, so the whole path is the name. Only a trailing
        // ".html" is cut.
        final String name = path.substring(path.lastIndexOf('/') + 1).replaceAll("\\.html$", "");
        // An empty file name, as in "/a/" or "/.html", throws StringIndexOutOfBoundsException
        // here.
        return identifier(name.substring(0, 1).toUpperCase() + name.substring(1));
    }

    /** The class of the page that value names, relative to the page at path, or from the webapp
        root when it starts with "/".
        @param path
        String.
        @param value
        String.
        @return Fully qualified class name. */
    String fqcn(final String path, final String value)
    {
        // Resolves as a URI: from "/a/b.html", "c.html" gives "/a/c.html" and "../f.html" gives
        // "/f.html". A path that is not a valid URI throws IllegalArgumentException.
        final String page = URI.create(path).resolve(value).getPath();
        return packageName(page) + "." + className(page);
    }

    /** A character that can't stand in a Java name becomes "_". */
    private String identifier(final String s)
    {
        final StringBuilder builder = new StringBuilder(s);
        for (int i = 0; i < builder.length(); ++i)
        {
            final char c = builder.charAt(i);
            // A first character that can only be a part, such as a digit, is replaced rather than
            // prefixed: "1a" gives "_a".
            final boolean ok = 0 == i ? Character.isJavaIdentifierStart(c) :
                Character.isJavaIdentifierPart(c);
            if (! ok)
            {
                builder.setCharAt(i, '_');
            }
        }
        return builder.toString();
    }

}
