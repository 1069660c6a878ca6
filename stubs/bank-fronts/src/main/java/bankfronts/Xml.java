package bankfronts;

import java.io.StringReader;
import java.io.StringWriter;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/** XML helpers of the stand-ins, over jdom2. */
public class Xml {

    public static Element parse(String xml) throws Exception {
        return new SAXBuilder().build(new StringReader(xml.trim())).getRootElement();
    }

    /** Adds a child named {@code name} with the given text (none if null) and returns it. */
    public static Element add(Element parent, String name, String text) {
        Element child = new Element(name);
        if (text != null) {
            child.setText(text);
        }
        parent.addContent(child);
        return child;
    }

    /** The element as text, with an XML declaration of {@code charset} or without one. */
    public static String toString(Element root, String charset, boolean declaration) throws Exception {
        Format format = Format.getCompactFormat().setEncoding(charset).setOmitDeclaration(!declaration);
        StringWriter writer = new StringWriter();
        if (declaration) {
            new XMLOutputter(format).output(new Document(root), writer);
        } else {
            new XMLOutputter(format).output(root, writer);
        }
        return writer.toString();
    }
}
