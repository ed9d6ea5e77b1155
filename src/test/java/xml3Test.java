/*
 * Tests the xml3 frame end to end. Each test builds a fresh frame on the Swing event thread,
 * clicks BnOpen1 or BnOpen2, and answers the file chooser that the click shows. It then reads the
 * editor tab's text or the tree tab's nodes. The helpers poll the open windows for the dialog and
 * answer it through invokeAndWait, then queue an empty task so the click's handler has returned
 * before any assert. One test runs this class's main in a child JVM to check that clicking BnEsc
 * ends the program with status 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the real frame as a user does: clicks its buttons, answers the file chooser the click
 * opens, and reads the result from the frame's tabs.
 */
public class xml3Test {

   /**
    * Gives each test its own empty directory, so file names can repeat across tests.
    */
   @Rule
   public TemporaryFolder folder = new TemporaryFolder();

   private xml3 frame;

  @Before
  public void open() throws Exception {
   // invokeAndWait blocks until the frame is built and visible, so no test sees a half-built
   // frame.
   SwingUtilities.invokeAndWait(() -> {
     frame = new xml3();
     frame.setVisible(true);
    });
  }

  @After
  public void close() throws Exception {
   SwingUtilities.invokeAndWait(() -> frame.dispose());
  }

  private File write(String name, String xml) throws Exception {
   // newFile fails if the name already exists in this test's folder, so each test writes distinct
   // names.
   File file = folder.newFile(name);
   Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
   return file;
  }

  /** Waits for a dialog to show and returns what it shows. */
  private Object shownDialog() throws Exception {
   // Polls up to 500 times, 20 ms apart, for about 10 seconds in all. It then returns null, so the
   // caller's next call on the result fails the test.
   for (int i = 0; i < 500; i++) {
    for (Window w : Window.getWindows())
     if (w instanceof JDialog && w.isShowing())
      return ((JDialog) w).getContentPane().getComponent(0);
    Thread.sleep(20);
   }
   return null;
  }

  /** Clicks the button, then approves file in the chooser it shows, or cancels where file is null. */
  private void choose(JButton button, File file) throws Exception {
   // invokeLater keeps this thread free to find the dialog; invokeAndWait would not return while
   // the handler waits on that dialog.
   SwingUtilities.invokeLater(button::doClick);
   final JFileChooser shown = (JFileChooser) shownDialog();
   SwingUtilities.invokeAndWait(() -> {
     if (file == null) {
      shown.cancelSelection();
     } else {
      shown.setSelectedFile(file);
      shown.approveSelection();
     }
    });
   SwingUtilities.invokeAndWait(() -> { });  // the click's handler has finished by now
  }

  /** Closes the error message that a failed load shows. */
  private void closeError() throws Exception {
   JOptionPane pane = (JOptionPane) shownDialog();
   // Setting the value closes the message as if OK were pressed; the empty task after it lets the
   // handler that showed it finish.
   SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
   SwingUtilities.invokeAndWait(() -> { });
  }

  private JTabbedPane tabs() {
   // Component 0 is the tabbed pane: tab 0 holds the text area and tab 1 holds the tree, each
   // inside a scroll pane.
   return (JTabbedPane) frame.getContentPane().getComponent(0);
  }

  private String editorText() {
   return ((JTextArea) ((JScrollPane) tabs().getComponentAt(0)).getViewport().getView()).getText();
  }

  private JTree tree() {
   return (JTree) ((JScrollPane) tabs().getComponentAt(1)).getViewport().getView();
  }

  /** Each tree node in preorder as its depth and name. */
  private List<String> treeNodes() {
   // Levels count from the root at 0, so <a><b>t</b><c/></a> gives "0 a", "1 b", "2 #text", "1 c".
   List<String> nodes = new ArrayList<>();
   DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree().getModel().getRoot();
   for (Object o : Collections.list(root.preorderEnumeration())) {
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) o;
    nodes.add(node.getLevel() + " " + node);
   }
   return nodes;
  }

  @Test
  public void openEditorListsStaxEventsIndented() throws Exception {
   choose(frame.BnOpen1, write("a.xml", "<a x=\"1\" y=\"2\">\n  <b z=\"3\">Text</b>\n</a>\n"));
   // Each nesting level indents three more spaces, attributes sit one level below their element,
   // and whitespace-only text yields no line.
   assertEquals("Startelement: a\n"
              + "   Attribut: x  Wert: 1\n"
              + "   Attribut: y  Wert: 2\n"
              + "   Startelement: b\n"
              + "      Attribut: z  Wert: 3\n"
              + "      Charakters: Text\n"
              + "   Endelement\n"
              + "Endelement\n"
              + "Ende des Dokuments\n", editorText());
  }

  @Test
  public void openTreeShowsDomAndReplacesEarlierTree() throws Exception {
   choose(frame.BnOpen2, write("a.xml", "<a><b>t</b><c/></a>"));
   assertEquals(List.of("0 a", "1 b", "2 #text", "1 c"), treeNodes());
   choose(frame.BnOpen2, write("d.xml", "<d/>"));
   // The second load replaces the first tree instead of adding a tab.
   assertEquals(List.of("0 d"), treeNodes());
   assertEquals(2, tabs().getTabCount());
   assertEquals("tree", tabs().getTitleAt(1));
  }

  @Test
  public void abbruchEndsProgramWithStatusZero() throws Exception {
   String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
   // Same java binary and class path; naming xml3Test runs the main below.
   Process child = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "xml3Test")
     .inheritIO().start();
   // A hung child is killed so the test leaves no process behind.
   boolean ended = child.waitFor(60, TimeUnit.SECONDS);
   if (!ended)
    child.destroyForcibly();
   assertTrue("program did not end", ended);
   assertEquals(0, child.exitValue());
  }

  /** The child JVM of abbruchEndsProgramWithStatusZero: builds the frame as main does and clicks Abbruch. */
  public static void main(String[] args) {
   // Nothing here exits, so only the BnEsc click can end the child before the 60-second limit.
   SwingUtilities.invokeLater(() -> {
     xml3 f = new xml3();
     f.setVisible(true);
     f.BnEsc.doClick();
    });
  }

  @Test
  public void malformedFileLeavesPartialListingAndEarlierTree() throws Exception {
   File good = write("good.xml", "<g/>");
   choose(frame.BnOpen1, good);
   PrintStream out = System.out;
   ByteArrayOutputStream printed = new ByteArrayOutputStream();
   // The failed load prints its error to System.out, which is captured here and restored in
   // finally.
   System.setOut(new PrintStream(printed, true));
   try {
    choose(frame.BnOpen1, write("bad.xml", "<a><b>t</a>"));
    closeError();
   } finally {
    System.setOut(out);
   }
   // The listing stops at the mismatched </a>: lines read before the error stay, and the earlier
   // good listing is gone.
   assertEquals("Startelement: a\n   Startelement: b\n      Charakters: t\n", editorText());
   assertTrue(printed.toString().contains("Fehler2 in XML"));

   choose(frame.BnOpen2, good);
   JTree before = tree();
   // bad.xml already exists from the first half, so it is reused rather than written again.
   choose(frame.BnOpen2, new File(folder.getRoot(), "bad.xml"));
   closeError();
   // A failed load keeps the very same JTree instance.
   assertSame(before, tree());
   assertEquals(List.of("0 g"), treeNodes());
  }

  @Test
  public void cancelledChooserLeavesTabsAsTheyWere() throws Exception {
   File file = write("a.xml", "<a/>");
   choose(frame.BnOpen1, file);
   choose(frame.BnOpen2, file);
   JTree before = tree();
   // A null file makes choose cancel the chooser.
   choose(frame.BnOpen1, null);
   choose(frame.BnOpen2, null);
   assertEquals("Startelement: a\nEndelement\nEnde des Dokuments\n", editorText());
   assertSame(before, tree());
  }
}
