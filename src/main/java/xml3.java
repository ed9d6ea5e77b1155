/*
 * Shows a chosen XML file two ways in a Swing window with two tabs. The first button streams the
 * file with StAX and writes an indented event log into the text area, one line per element start,
 * attribute, non-blank text and element end. The second button parses the whole file into a DOM
 * and rebuilds the tree tab from it by copying node names recursively. Both loaders share the
 * tabbed pane built in setGUI, and the tree loader relies on the tree tab sitting at index 1.
 * Errors are printed to the console, and most of them are also shown in a dialog.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class xml3 extends JFrame {

   JButton BnOpen1 = new JButton("Öffnen Editor");
   JButton BnOpen2 = new JButton("Öffnen Tree");
   JButton BnEsc = new JButton("Abbruch");

   /**
    * Tab order matters: the editor is index 0 and the tree is index 1, which loadXML2 removes and
    * re-adds.
    */
   private JTabbedPane _register;
   private JTextArea _editor;
   /**
    * Starts as a JTree with Swing's built-in sample model and is replaced by a new JTree on each
    * successful tree load.
    */
   private JTree _tree;

  public xml3() {
   setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
   setGUI();
  }

  private void setGUI() {
   setSize(800,600);
   setLocation(50,50);
   setTitle("JFrame als Dialog");
   BnOpen1.setFont(new Font("Arial", Font.BOLD, 18));
   BnOpen2.setFont(new Font("Arial", Font.BOLD, 18));
   BnEsc.setFont(new Font("Arial", Font.BOLD, 18));

   getContentPane().setLayout(new BorderLayout());

   _register = new JTabbedPane();
   _register.setFont(new Font("Arial", Font.BOLD, 24));
   getContentPane().add(_register, "Center");

   _editor = new JTextArea("");
   _editor.setFont(new Font("Arial", Font.BOLD, 18));
   _register.add("editor", new JScrollPane(_editor));

   _tree = new JTree();
   _tree.setFont(new Font("Arial", Font.BOLD, 24));
   // Added second, so this is the tab at index 1 that loadXML2 replaces.
   _register.add("tree", new JScrollPane(_tree));

   JPanel panel = new JPanel();
   panel.setLayout(new FlowLayout());
   panel.add(BnOpen1);
   panel.add(BnOpen2);
   panel.add(BnEsc);
   getContentPane().add(panel, "South");

   BnOpen1.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
       BnOpen1_Click();
      }
     }
    );

   BnOpen2.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
       BnOpen2_Click();
      }
     }
    );

   BnEsc.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
       BnEsc_Click();
      }
     }
    );
  }

  private void BnOpen1_Click() {
   final JFileChooser cd = new JFileChooser();
   cd.setMultiSelectionEnabled(false);
   cd.setCurrentDirectory(new File("C:\\DATEN"));
   // The directory set last wins, so the dialog opens in the JVM's working directory.
   cd.setCurrentDirectory(new File(System.getProperty("user.dir")));
   int r = cd.showOpenDialog(this);
   if (r==JFileChooser.APPROVE_OPTION)
    loadXML1(cd.getSelectedFile().getPath());
  }

  /**
   * Indents by three spaces per level; for example, level 2 puts six spaces before s. It only
   * appends, so callers must clear the text first.
   */
  private void add(int level ,String s) {
   String blank = "";
   for (int i=0; i<level; i++)
    blank = blank+"   ";
   _editor.append(blank+s+"\n");
  }

  private void loadXML1(String dateiname) {
   try (FileInputStream inputStream = new FileInputStream(dateiname)) {
    XMLInputFactory inputFactory = XMLInputFactory.newInstance();
    // keine externen Entities nachladen
    inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
    XMLStreamReader streamReader = inputFactory.createXMLStreamReader(inputStream);
    // Cleared only after the reader exists, so a file that cannot be opened leaves the previous
    // log in place.
    _editor.setText("");
    int level = 0;                // aktuelle Einrückungstiefe
    while (streamReader.hasNext()) {
     // The reader begins at START_DOCUMENT and next() moves past it, so that event is never
     // logged.
     int eventType = streamReader.next();
     switch(eventType) {
      case XMLStreamConstants.START_ELEMENT:
       add(level, "Startelement: "  + streamReader.getLocalName());
       // Attributes go one level deeper than their element. For <a x="1"> at level 0,
       // "Startelement: a" has no indent and "Attribut: x  Wert: 1" is indented by three spaces.
       level++;
       for (int i=0; i<streamReader.getAttributeCount(); i++) {
        add(level, "Attribut: " + streamReader.getAttributeLocalName(i) +
                  "  Wert: " + streamReader.getAttributeValue(i));
       }
      break;

      case XMLStreamConstants.END_ELEMENT:
       // Decrementing before logging puts the end line at the same indent as its start line.
       level--;
       add(level ,"Endelement");
      break;

      case XMLStreamConstants.CHARACTERS:
       // Whitespace-only text between tags is skipped. CDATA and comments fall through to the
       // empty default case.
       if (!streamReader.isWhiteSpace())
        add(level, "Charakters: " + streamReader.getText());
      break;

      case XMLStreamConstants.END_DOCUMENT:
       add(0, "Ende des Dokuments");
       // After END_DOCUMENT, hasNext() is false, so the loop ends; the file stream itself is
       // closed by try-with-resources.
       streamReader.close();
      break;

      default:
     }
    }

   } catch(IOException e){
     // Lines already appended before a failure stay in the editor.
     System.out.println("Fehler1 in XML");
     JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler1 in XML", JOptionPane.ERROR_MESSAGE);
   } catch(XMLStreamException e){
     System.out.println("Fehler2 in XML");
     JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler2 in XML", JOptionPane.ERROR_MESSAGE);
   }
  }

  private void BnOpen2_Click() {
   JFileChooser cd = new JFileChooser();
   cd.setMultiSelectionEnabled(false);
   cd.setCurrentDirectory(new File("C:\\DATEN"));
   cd.setCurrentDirectory(new File(System.getProperty("user.dir")));
   int r = cd.showOpenDialog(this);
   if (r==JFileChooser.APPROVE_OPTION)
    loadXML2(cd.getSelectedFile().getPath());
  }

  /**
   * Adds domNode and each of its next siblings under root, each with its children under it.
   * Siblings are added in a loop, so recursion depth grows with nesting only. Text and comment nodes
   * show up under DOM names such as "#text".
   */
  private void insertNodes(DefaultMutableTreeNode root, Node domNode) {
   // Siblings are walked in this loop, and recursion happens only for each node's first child.
   for (; domNode != null; domNode = domNode.getNextSibling()) {
    DefaultMutableTreeNode node = new DefaultMutableTreeNode(domNode.getNodeName());
    root.add(node);
     Node child = domNode.getFirstChild();
     if (child != null)
      insertNodes(node, child);
   }
  }

  private void loadXML2(String dateiname) {
   try {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // keine externen Entities und DTDs nachladen
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    factory.setExpandEntityReferences(false);
    DocumentBuilder builder = factory.newDocumentBuilder();
    // A parse failure throws here, before any tab is touched, so the old tree stays visible.
    Document doc = builder.parse(new File(dateiname));
    Element rootElement = doc.getDocumentElement();

    // Labels the root with the document element's name, then fills in everything below it from its
    // first child.
    DefaultMutableTreeNode root = new DefaultMutableTreeNode(rootElement.getNodeName());
    insertNodes(root, rootElement.getFirstChild());

    // With only two tabs, the new tree tab is appended back at index 1.
    _register.removeTabAt(1);
    _tree = new JTree(root);
    _register.add("tree", new JScrollPane(_tree));

   } catch(SAXParseException spe){
     // SAXParseException must be caught before its superclass SAXException, or the compiler
     // rejects the later catch as unreachable.
     System.out.println("\n** Parsing error"
        + ", line "  + spe.getLineNumber()
        + ", uri "   + spe.getSystemId());
     System.out.println("   " + spe.getMessage() );
// Use the contained exception, if any.
     Exception x = spe;
     // Prints the wrapped cause's stack trace when there is one; the dialog still uses the outer
     // message and line number.
     if (spe.getException() != null)
      x = spe.getException();
     x.printStackTrace();
     JOptionPane.showMessageDialog(this, "Zeile " + spe.getLineNumber() + ": " + spe.getMessage(),
        "Parsing error", JOptionPane.ERROR_MESSAGE);
   } catch(SAXException sxe){
// Error generated during parsing
    Exception x = sxe;
    // This branch only prints to the console and shows no dialog.
    if (sxe.getException() != null)
     x = sxe.getException();
    x.printStackTrace();
   } catch(ParserConfigurationException pce){
// Parser with specified options can't be built
    pce.printStackTrace();
   } catch(IOException ioe){
// I/O error
    ioe.printStackTrace();
    JOptionPane.showMessageDialog(this, ioe.getMessage(), "I/O error", JOptionPane.ERROR_MESSAGE);
   }
  }

  private void BnEsc_Click() {
   setVisible(false);
   // Ends the whole JVM, the same as closing the window under EXIT_ON_CLOSE.
   System.exit(0);
  }

public static void main(String[] args) {
  new xml3().setVisible(true);
 }
}
