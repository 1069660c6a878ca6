package kd.ebg.egf.common.utils.xml;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import kd.ebg.egf.common.exception.EBExceiptionUtil;

/** Stand-in for EBG's XML helpers, over jdom2. */
public class JDomUtils {

    public static Element createRoot(String name) {
        return new Element(name);
    }

    public static Element addChild(Element parent, String name) {
        Element child = new Element(name);
        parent.addContent(child);
        return child;
    }

    public static Element addChild(Element parent, String name, String text) {
        Element child = addChild(parent, name);
        if (text != null) {
            child.setText(text);
        }
        return child;
    }

    public static Element addChild(Element parent, Element child) {
        parent.addContent(child);
        return child;
    }

    public static Element getChildElement(Element element, String name) {
        return element.getChild(name);
    }

    public static Element getChildElementNotNull(Element element, String name) {
        Element child = element.getChild(name);
        if (child == null) {
            throw EBExceiptionUtil.serviceException("XML node <" + element.getName() + "> has no child <" + name + ">");
        }
        return child;
    }

    public static Element getUnNullChildElement(Element element, String name) {
        return getChildElementNotNull(element, name);
    }

    public static String getChildText(Element element, String name) {
        return element.getChildText(name);
    }

    public static String getChildTextTrim(Element element, String name) {
        return element.getChildTextTrim(name);
    }

    public static String getChildTextNotNull(Element element, String name) {
        return getChildElementNotNull(element, name).getText();
    }

    /** The trimmed text of the child, or an error with {@code message} when there is no such child. */
    public static String getChildTextTrimNotNull(Element element, String name, String message) {
        Element child = element.getChild(name);
        if (child == null) {
            throw EBExceiptionUtil.serviceException(message);
        }
        return child.getTextTrim();
    }

    public static String getUnNullChildText(Element element, String name) {
        return getChildTextNotNull(element, name);
    }

    public static String getUnNullChildTextTrim(Element element, String name) {
        return getChildElementNotNull(element, name).getTextTrim();
    }

    public static Document str2Doc(String xml, String charset) {
        try {
            return new SAXBuilder().build(new ByteArrayInputStream(xml.trim().getBytes(charset)));
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException(e);
        } catch (Exception e) {
            try {
                return new SAXBuilder().build(new StringReader(xml.trim()));
            } catch (Exception again) {
                throw EBExceiptionUtil.serviceException("XML parse failed: " + again.getMessage(), again);
            }
        }
    }

    public static Document str2DocGBK(String xml) {
        return str2Doc(xml, "GBK");
    }

    public static Document str2DocUTF8(String xml) {
        return str2Doc(xml, "UTF-8");
    }

    public static Element string2Root(String xml, String charset) {
        return str2Doc(xml, charset).getRootElement();
    }

    private static String output(Object node, String charset, boolean declaration, boolean pretty) {
        Format format = pretty ? Format.getPrettyFormat() : Format.getCompactFormat();
        format.setEncoding(charset == null ? "UTF-8" : charset);
        format.setOmitDeclaration(!declaration);
        XMLOutputter out = new XMLOutputter(format);
        StringWriter writer = new StringWriter();
        try {
            if (node instanceof Document) {
                out.output((Document) node, writer);
            } else if (declaration) {
                out.output(new Document(((Element) node).clone()), writer);
            } else {
                out.output((Element) node, writer);
            }
        } catch (java.io.IOException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
        return writer.toString();
    }

    public static String doc2StrGBK(Document doc) {
        return output(doc, "GBK", true, false);
    }

    public static String doc2StrGB2312(Document doc) {
        return output(doc, "GB2312", true, false);
    }

    public static String doc2StrGB18030(Document doc) {
        return output(doc, "GB18030", true, false);
    }

    public static String doc2StrUTF8(Document doc) {
        return output(doc, "UTF-8", true, false);
    }

    public static String root2String(Element root, String charset) {
        return output(root, charset, true, false);
    }

    public static String root2StringNoIndentLineNoSeparator(Element root, String charset) {
        return output(root, charset, true, false);
    }

    public static String root2StringWithoutXMLDeclaration(Element root, String charset) {
        return output(root, charset, false, false);
    }

    public static String root2StringWithoutXMLDecAndPrettyFormat(Element root, String charset) {
        return output(root, charset, false, true);
    }

    public static String e2Str(Element element, String indent, String charset, boolean declaration) {
        return output(element, charset, declaration, indent != null && !indent.isEmpty());
    }
}
