/*
 * Command-line launcher for TestNG. It sorts its arguments into a .java test source path, a .xml
 * suite file and pass-through options. With a source path it runs that class, preceded by the
 * classes listed under the suite's "init" test when a suite is given. Without a source path it
 * passes the suite file as it is. TestNG is loaded by name at run time, and its static main is
 * invoked with the assembled array.
 */
package com.rennero.raymedi.common.mock;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class TestNGWrapper {
    private static void addTestClassArgs(ArrayList<String>testngArgs,String testngXmlPath,String testJavaPath) throws Exception {
	// Derives the class name from the path. For "src/test/java/com/x/FooTest.java", the leading
	// "/" makes "/com/" match at index 14 of the prefixed string, which is where "com" starts in
	// the original, so the result is "com/x/FooTest". A path that already starts with "com/"
	// matches at 0.
	String tmp=testJavaPath.substring(("/" + testJavaPath).indexOf("/com/"), testJavaPath.indexOf(".java"));
	String testClassPath=tmp.replace("/", ".");
	String classArgs="";
	ArrayList<String>classes=new ArrayList<String>();
	if (testngXmlPath==null) {
	    // without an XML file only the given test class runs
	    testngArgs.add("-testclass");
	    testngArgs.add(testClassPath);
	    return;
	}
	// Namespaces, validation and external DTD and entity loading are all switched off, so parsing
	// the suite file reads only that file.
	DocumentBuilderFactory df = DocumentBuilderFactory.newInstance();
	df.setNamespaceAware(false);
	df.setValidating(false);
	df.setFeature("http://xml.org/sax/features/namespaces", false);
	df.setFeature("http://xml.org/sax/features/validation", false);
	df.setFeature("http://apache.org/xml/features/nonvalidating/load-dtd-grammar", false);
	df.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	df.setFeature("http://xml.org/sax/features/external-general-entities", false);
	df.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	DocumentBuilder builder = df.newDocumentBuilder();
	builder.setEntityResolver(new EntityResolver() {
		public InputSource resolveEntity(String publicId, String systemId) throws SAXException ,IOException {
		    return null;
		}
	    });
	String testngXmlRelativePath=testngXmlPath;
	Document doc=builder.parse(new File(testngXmlRelativePath));
	// collect the classes of the "init" test
	NodeList childNodes=doc.getElementsByTagName("test");
	for (int i=0; i<childNodes.getLength(); i++) {
	    Element e=(Element)childNodes.item(i);
	    if ("init".equals(e.getAttribute("name"))) {
		NodeList nodeList=e.getChildNodes();
		for (int j=0; j<nodeList.getLength(); j++) {
		    if (nodeList.item(j) instanceof Element) {
			Element el=(Element)nodeList.item(j);
			if ("classes".equals(el.getNodeName())) {
			    NodeList chl=el.getChildNodes();
			    for (int k=0; k<chl.getLength(); k++) {
				if (chl.item(k) instanceof Element) {
				    Element ch=(Element)chl.item(k);
				    if ("class".equals(ch.getNodeName())) {
					classes.add(ch.getAttribute("name"));
				    }
				}
			    }
			}
		    }
		}
	    }
	}
	
	// For init classes A and B and test class com.x.FooTest the result is "-testclass
	// A,B,com.x.FooTest"; with no init classes only the test class is passed.
	for (String s:classes)
	    classArgs+=s+",";

	classArgs+=testClassPath;
	testngArgs.add("-testclass");
	testngArgs.add(classArgs);
    }
    
    public static void main(String[] args) throws Exception {
	ArrayList<String>tmpArray=new ArrayList<String>();

	String testJavaPath=null;
	String testngXmlPath=null;
	for (int i = 0; i < args.length; i++) {
	    // A later .java or .xml argument replaces an earlier one; everything else is passed to
	    // TestNG in order.
	    if (args[i].endsWith(".java")) {
		testJavaPath=args[i];
	    }
	    else if (args[i].endsWith(".xml")) {
		testngXmlPath=args[i];
	    } 
	    else {
		tmpArray.add(args[i]);
	    }
	}
	
	if (testJavaPath!=null) {
	    addTestClassArgs(tmpArray, testngXmlPath, testJavaPath);
	} else {
	    // Without a .java argument the suite path is appended as a plain argument, and it is null
	    // when no .xml argument was given either.
	    tmpArray.add(testngXmlPath);
	}
	System.out.println("**** testngArgs="+tmpArray);

	Class clazz = Class.forName("org.testng.TestNG");
	Method method = clazz.getMethod("main", new Class[] {String[].class });
	String [] testngArgs = tmpArray.stream().toArray(String[]::new);
	method.invoke(null, new Object[] {testngArgs});

    }

}
