/*
 * Seeds a persistence entry with the bundled example themes. A static initializer builds the list
 * of theme names with their classpath stylesheet URLs. installAll writes each theme as a child
 * entry, then deletes the entries listed under obsolete names. Each install first deletes any
 * existing entry of that name, so a call replaces earlier copies with the bundled files, edited
 * ones included. Both lists are static and filled once at class load, so every call works on the
 * same eighteen themes and three obsolete names.
 */
package com.inet.theme.server;

import com.inet.persistence.PersistenceEntry;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.SuppressFBWarnings;

class ExampleThemeInstaller {
    
    /**
     * Themes to install, in the order installAll processes them. Each resource path is relative to
     * this class's package. getResource yields null for a missing resource, which makes that
     * theme's install fail and be logged.
     */
    private static List<ExampleTheme> exampleThemes = new ArrayList<>();
    
    /** names of example themes that are removed from the persistence */
    private static List<String> obsoleteThemeNames;
    
    static
    {
        exampleThemes.add(new ExampleTheme("Bubble Tea", ExampleThemeInstaller.class.getResource("examples/bubbletea/bubbletea.less")));
        exampleThemes.add(new ExampleTheme("Cappuccino", ExampleThemeInstaller.class.getResource("examples/cappuccino/cappuccino.less")));
        exampleThemes.add(new ExampleTheme("Dark", ExampleThemeInstaller.class.getResource("examples/dark/dark.less")));
        exampleThemes.add(new ExampleTheme("Ivy", ExampleThemeInstaller.class.getResource("examples/ivy/ivy.less")));
        exampleThemes.add(new ExampleTheme("Lilac", ExampleThemeInstaller.class.getResource("examples/lilac/lilac.less")));
        exampleThemes.add(new ExampleTheme("Ocean", ExampleThemeInstaller.class.getResource("examples/ocean/ocean.less")));
        exampleThemes.add(new ExampleTheme("Silver", ExampleThemeInstaller.class.getResource("examples/silver/silver.less")));
        exampleThemes.add(new ExampleTheme("Wildflower", ExampleThemeInstaller.class.getResource("examples/wildflower/wildflower.less")));
        exampleThemes.add(new ExampleTheme("Dark Ocean", ExampleThemeInstaller.class.getResource("examples/darkocean/darkocean.less")));
        exampleThemes.add(new ExampleTheme("Dark Forest", ExampleThemeInstaller.class.getResource("examples/darkforest/darkforest.less")));
        exampleThemes.add(new ExampleTheme("Dark Chocolate", ExampleThemeInstaller.class.getResource("examples/darkchocolate/darkchocolate.less")));
        exampleThemes.add(new ExampleTheme("Rose", ExampleThemeInstaller.class.getResource("examples/rose/rose.less")));
        exampleThemes.add(new ExampleTheme("Sandstorm", ExampleThemeInstaller.class.getResource("examples/sandstorm/sandstorm.less")));
        exampleThemes.add(new ExampleTheme("HelpDesk Blue", ExampleThemeInstaller.class.getResource("examples/helpdeskblue/helpdeskblue.less")));
        exampleThemes.add(new ExampleTheme("River Pebbles", ExampleThemeInstaller.class.getResource("examples/riverpebbles/riverpebbles.less")));
        exampleThemes.add(new ExampleTheme("Stone Gray", ExampleThemeInstaller.class.getResource("examples/stonegray/stonegray.less")));
        exampleThemes.add(new ExampleTheme("Volcano", ExampleThemeInstaller.class.getResource("examples/volcano/volcano.less")));
        exampleThemes.add(new ExampleTheme("Arctic", ExampleThemeInstaller.class.getResource("examples/arctic/arctic.less")));
        
        // Entries with these names are deleted after the installs. None of them equals a name
        // added above, so removal never undoes an install.
        obsoleteThemeNames = new ArrayList<>();
        obsoleteThemeNames.add("Dark Forrest");
        obsoleteThemeNames.add("Vulcano");
        obsoleteThemeNames.add("Material Blue");
    }
    
    /**
     * A failed install is logged and skipped, and the loop goes on with the next theme, so one
     * broken resource does not stop the others.
     */
    static void installAll(PersistenceEntry persistenceEntry) {
        for(ExampleTheme theme : exampleThemes)
            installExample(theme, persistenceEntry);
        for(String oldname : obsoleteThemeNames)
            removeExample(oldname, persistenceEntry);
    }
    
    @SuppressFBWarnings(value="URLCONNECTION_SSRF_FD", justification="Only reosources form jar files are loaded")
    private static void installExample(ExampleTheme theme, PersistenceEntry persistenceEntry) {

        // The child entry is named exactly as the theme, spaces included, for example "Dark
        // Ocean".
        PersistenceEntry example = persistenceEntry.resolve(theme.getName());
        // Deleting the whole tree first drops files left from an earlier install, so the entry
        // ends up holding only what the loop below writes.
        if (example.exists())
            example.deleteTree();
                
        for (URL url : theme.getUrls()) {

            try (InputStream inputStream = url.openConnection().getInputStream()) {
                // Each file is stored under the last segment of its URL path, so
                // .../examples/dark/dark.less becomes dark.less inside the "Dark" entry.
                String[] path = url.getPath().split("/");
                example.resolve(path[path.length-1]).setInputStream(inputStream);
                
            } catch (Throwable ex) {
                ThemeEngine.LOG.error("Error installing example theme '"+theme.getName()+"':");
                ThemeEngine.LOG.error(ex);
                return;
            }
        }
        ThemeEngine.LOG.info("Example theme '"+theme.getName()+"' successfully installed.");
    }
    
    
    private static void removeExample(String theme, PersistenceEntry persistenceEntry) {
        PersistenceEntry example = persistenceEntry.resolve(theme);
        if (example.exists()) 
            example.deleteTree();
    }
    
    
    /**
     * Pairs a display name with one or more stylesheet URLs. The array is kept as passed, not
     * copied, and every theme above passes a single URL.
     */
    static class ExampleTheme {
        private String name;
        private URL[] urls;
        public ExampleTheme(String name, URL... urls) {
            this.name = name;
            this.urls = urls;
        }
        
        public String getName() {
            return name;
        }
        public URL[] getUrls() {
            return urls;
        }

    }
}
