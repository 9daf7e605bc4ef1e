/*
 * Scans a compiled class tree for Struts Action and servlet subclasses that declare instance
 * fields, logs one warning per field, and then writes a class dependency report as XML with the
 * classycle analyser. main parses the arguments, getList walks the first directory recursively and
 * turns each .class path into a class name, doAnalyze loads each name and checks its declared
 * fields, and doGenerateXmlDependencyReport writes classDependency.xml into the report directory.
 * The static isDebug flag is set by main and controls the extra logging in debug and doAnalyze.
 */
package com.rennero.raymedi.common.util;

import classycle.Analyser;
import classycle.util.AndStringPattern;
import classycle.util.StringPattern;
import classycle.util.TrueStringPattern;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;

import org.apache.struts.action.Action;

public final class ClassAnalyzer
{
    private ClassAnalyzer()
    {
    }

    private static Logger logger = Logger.getLogger("ClassAnalyzer.class");
    /**
     * Directory segment that marks where the package part of a class file path begins, e.g. "com/"
     * on Unix-like systems.
     */
    private static String packageMarker = "com" + File.separator;
    public static boolean isDebug = false;

    /**
     * Entries in exception are prefixes: a class is skipped when its name starts with any of them,
     * so "com.x.legacy" also skips "com.x.legacyTools.Foo". Only the fields that the class itself
     * declares are checked, not inherited ones.
     */
    public static void doAnalyze(Vector vec, Vector exception)
    {
        StringBuilder report = new StringBuilder(1024);
        int inParent = 0;

        Class action = Action.class;
        Class servlet = HttpServlet.class;
        Class loggerType = Logger.class;
        boolean isException = false;
        for (int size = 0; size < vec.size(); size++)
        {
            String cname = (String) vec.elementAt(size);

            isException = false;
            for (int e = 0; e < exception.size(); e++)
            {
                String expItem = (String) exception.elementAt(e);
                if (cname.startsWith(expItem))
                {
                    isException = true;
                    break;
                }
            }
            if (isException)
                continue;

            debug("Checking class: " + cname);

            try
            {
                // Class.forName loads and initialises the class, so the scanned classes and their
                // dependencies must be on the classpath.
                Class loadClass = Class.forName(cname);
                boolean isAction = action.isAssignableFrom(loadClass);
                boolean isServlet = servlet.isAssignableFrom(loadClass);
                if (isAction || isServlet)
                {
                    Field[] dfs = loadClass.getDeclaredFields();
                    int mod;
                    for (int j = 0; j < dfs.length; j++)
                    {
                        Class type = dfs[j].getType();

                        // Fields of type java.util.logging.Logger, or a subtype, are allowed.
                        // Static fields are skipped, and every other declared field adds one to
                        // inParent.
                        boolean isLoggerId = loggerType.isAssignableFrom(type);
                        if (isLoggerId)
                        {
                            continue;
                        } else
                        {
                            mod = dfs[j].getModifiers();
                            boolean isStatic = Modifier.isStatic(mod);
                            if (isStatic)
                                continue;

                            report.append("WARNING: avoid private/public variable - " + dfs[j]).append("\n");
                            inParent++;
                        }


                    }
                } else
                {
                    debug("     ... not an instanceof Action");
                    continue;
                }
            }
            catch (Exception e)
            {
                report.append("Exception while checking class: " + cname).append("\n");
                if (isDebug)
                    logger.log(Level.INFO, "Exception", e);
            }
            catch (Throwable e)
            {
                // Loading can fail with errors such as NoClassDefFoundError, which are not
                // Exceptions; this branch records them in the same way so the scan continues with
                // the next class.
                report.append("Exception while checking class: " + cname).append("\n");
                if (isDebug)
                    logger.log(Level.INFO, "Exception", e);
            }
        }

        report.append("Total warnings in Action/Servlet class is :" + inParent).append("\n");
        if (inParent != 0)
            report.append("Refer the URL: http://docs.example/twiki/bin/view/Main/JavaBestPracticesInternalDoc").append("\n");

        logger.log(Level.INFO, report.toString());
    }

    /**
     * Expects path2 to name a directory. A file such as /build/classes/com/x/Foo.class becomes
     * /build/classes/com/x/Foo. The first "/com/" is found, the text after its leading separator
     * is kept (com/x/Foo), and separators become dots, giving com.x.Foo.
     */
    public static void getList(String path2, Vector vec)
    {
        File f2 = new File(path2);
        String[] f2list = f2.list();
        for (int i = 0; i < f2list.length; i++)
        {
            String f2nn = f2list[i];
            if (f2nn.endsWith(".class"))
            {
                String f3path = f2.getAbsolutePath() + File.separator + f2nn;

                String f3path2 = f3path.substring(0, f3path.indexOf(".class"));
                int x = f3path2.indexOf(File.separator + packageMarker);
                // Class files that are not under any com directory are left out of the list.
                if (x < 0)
                {
                    debug("com. .. not found - " + f3path2);
                    continue;
                }

                f3path2 = f3path2.substring(x + 1);
                // Both separator forms are replaced, so the class name comes out the same on
                // Windows and on Unix.
                f3path2 = f3path2.replaceAll("\\\\", ".");
                f3path2 = f3path2.replaceAll("/", ".");

                vec.addElement(f3path2);
            } else
            {
                String f2nx = f2.getAbsolutePath() + File.separator + f2nn;
                File f3 = new File(f2nx);
                debug("f2_path=" + f2nx);

                if (f3.isDirectory())
                {
                    getList(f2nx, vec);
                } else
                {
                    debug("f2 - " + f3.getName() + " is not a directory...");
                }
            }
        }
    }

    public static void debug(String text)
    {
        if (isDebug)
            logger.log(Level.INFO, text);
    }

    /**
     * Every listed directory is analysed. The "and" of two always-true patterns matches every
     * class name, so no class is filtered out of the report.
     */
    public static void doGenerateXmlDependencyReport(ArrayList classDirs, String reportFn) throws Exception
    {
        String classDirArray[] = new String[classDirs.size()];
        for (int i = 0; i < classDirs.size(); i++)
            classDirArray[i] = (String) classDirs.get(i);

        TrueStringPattern tsp1 = new TrueStringPattern();
        TrueStringPattern tsp2 = new TrueStringPattern();
        TrueStringPattern tsp3 = new TrueStringPattern();
        AndStringPattern asp = new AndStringPattern(new StringPattern[]{});
        asp.appendPattern(tsp1);
        asp.appendPattern(tsp2);

        Analyser analyser = new Analyser(classDirArray, asp, tsp3, false);

        //		Read and analyse the class files
        analyser.readAndAnalyse(false);

        //		write the analysis as XML to the report file
        PrintWriter pw = new PrintWriter(new FileWriter(reportFn));
        analyser.printXML("Report", false, pw);
        pw.close();
    }

    /**
     * args[0] is the class root that is scanned, and it is also the first dependency directory;
     * -classdir adds further directories to the dependency report only. -exception takes its value
     * either from the next argument or from the same argument after a space. -reportdir is
     * required and names the directory created to hold classDependency.xml. Any other argument
     * throws.
     */
    public static void main(String[] args) throws Exception
    {
        String packageName = args[0];

        String reportFn = null;
        Vector exception = new Vector();
        ArrayList classDirs = new ArrayList();
        classDirs.add(packageName);

        for (int i = 1; i < args.length; i++)
        {
            if ("debug".equals(args[i]))
            {
                isDebug = true;
            } else if ("-exception".equals(args[i]))
            {
                exception.addElement(args[i + 1]);
                i++;
            } else if (args[i].startsWith("-exception "))
            {
                exception.addElement(args[i].substring(11).trim());
            } else if (args[i].startsWith("-reportdir "))
            {
                // substring(10) keeps the space after "-reportdir", and trim removes it.
                reportFn = args[i].substring(10).trim();
            }
            else if (args[i].startsWith("-classdir "))
            {
                classDirs.add(args[i].substring("-classdir ".length()).trim());
            } else
            {
                throw new Exception("Invalid argument: " + args[i]);
            }
        }

        if (reportFn == null)
        {
            throw new Exception("-reportdir argument is missing....");
        }

        File reportDir = new File(reportFn);
        // mkdirs also creates any missing parent directories, and it does nothing if the directory
        // already exists.
        reportDir.mkdirs();

        if (isDebug)
        {
            for (int c = 0; c < exception.size(); c++)
            {
                String expItem = (String) exception.elementAt(c);
                logger.log(Level.INFO, "Exception item: '" + expItem + "'");
            }
        }

        Vector vec = new Vector();
        getList(packageName, vec);
        debug("vec  size=" + vec.size());
        doAnalyze(vec, exception);
        doGenerateXmlDependencyReport(classDirs, reportFn + File.separator + "classDependency.xml");
    }
}
