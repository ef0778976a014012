/*
 * Checks the ratchet dialog by reaching its controls through reflection and reading the PratSet
 * and status it returns. showDialog builds and shows a fresh dialog before each test, and
 * disposeDialog removes it afterwards. The helpers text, setText, selected and click all go
 * through control, which looks a field up by name. nexus writes small data files into a temporary
 * folder, and answerChooser answers the modal file chooser that some buttons open.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the dialog as the main class joins it: no parent frame, modal, filled with a new PratSet,
 * packed and shown, its own buttons pressed with doClick.
 */
public class JRatchetDialogTest {
    
    /**
     * The folder is fresh for each test and deleted afterwards, so data files and chosen output
     * paths never carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set again before every test and disposed after it, so no control keeps text or selection
     * from an earlier test.
     */
    private JRatchetDialog dialog;
    
    @Before
    public void showDialog() throws Exception {
        dialog = new JRatchetDialog(null, true);
        dialog.setValues(new PratSet());
        dialog.pack();
        // The dialog is modal, so it is shown from the event thread and the test goes on.
        java.awt.EventQueue.invokeLater(() -> dialog.setVisible(true));
        // invokeLater returns before the window is realized, so the thread polls until the dialog
        // shows; without this, clicks could reach controls of a dialog not yet on screen.
        while (!dialog.isShowing()){
            Thread.sleep(20);
        }
    }
    
    @After
    public void disposeDialog() {
        // Runs even when a test leaves the dialog showing, as the unparsable-number test does, so
        // no window outlives its test.
        dialog.dispose();
    }
    
    /**
     * T is taken from the caller's target type, so a wrong type fails with ClassCastException at
     * the call site and an unknown name with NoSuchFieldException.
     */
    @SuppressWarnings("unchecked")
    private <T> T control(String name) throws Exception {
        Field f = JRatchetDialog.class.getDeclaredField(name);
        // Lets the lookup read the control whatever access its field declares.
        f.setAccessible(true);
        return (T) f.get(dialog);
    }
    
    private String text(String name) throws Exception {
        // JTextComponent covers both the one-line fields and the text areas, so one helper reads
        // either.
        return ((javax.swing.text.JTextComponent) control(name)).getText();
    }
    
    private void setText(String name, String value) throws Exception {
        ((javax.swing.text.JTextComponent) control(name)).setText(value);
    }
    
    private boolean selected(String name) throws Exception {
        return ((javax.swing.AbstractButton) control(name)).isSelected();
    }
    
    /**
     * doClick runs the button's listeners as a real press would; a button that opens a modal
     * chooser returns only once answerChooser has closed that chooser.
     */
    private void click(String name) throws Exception {
        ((javax.swing.AbstractButton) control(name)).doClick();
    }
    
    /**
     * Writes a minimal NEXUS file holding only a DATA block with the given DIMENSIONS line and an
     * empty MATRIX. For example, "DIMENSIONS NTAX=4 NCHAR=452;" gives a file from which the dialog
     * reads 452.
     */
    private File nexus(String dimensions) throws IOException {
        File f = tmp.newFile();
        Files.writeString(f.toPath(), "#NEXUS\nBEGIN DATA;\n" + dimensions + "\nMATRIX\n;\nEND;\n");
        return f;
    }
    
    /** Puts known numbers into the six basic controls and the seed; assertBasicValues checks them. */
    private void fillBasicValues() throws Exception {
        setText("nrOfCharsTextField", "452");
        // click toggles the box, so this relies on it being clear after setValues(new PratSet());
        // calling this helper twice would turn random addition off again.
        click("randomAdditionCheckBox");
        setText("percentWeightedTextField", "12.5");
        setText("nrOfRepsTextField", "150");
        setText("rasCyclesTextField", "4");
        setText("weightTextField", "2");
        setText("seedTextField", "7");
    }
    
    /**
     * The seed is left to the callers because the OK path expects 7 and the window-close path
     * expects 0.
     */
    private void assertBasicValues(PratSet ps) {
        assertEquals(452, ps.nchar);
        assertTrue(ps.RAS);
        assertEquals(12.5, ps.percentPerturbed, 0);
        assertEquals(150, ps.nrep);
        assertEquals(4, ps.nRAS);
        assertEquals(2, ps.wts);
    }
    
    /**
     * Answers the next file chooser that shows: selects and approves file, or cancels when file is
     * null. The button that opens the chooser blocks until then.
     */
    private void answerChooser(File file) {
        // A 50 ms timer polls on the event thread because the chooser only appears after click has
        // started and blocks. A modal dialog keeps dispatching events, so the timer still fires
        // while the chooser is open.
        javax.swing.Timer timer = new javax.swing.Timer(50, null);
        timer.addActionListener(e -> {
            // getWindows also returns dialogs from earlier choosers, so only a showing dialog
            // whose first content component is a JFileChooser is answered.
            for (Window w : Window.getWindows()){
                if (w.isShowing() && w instanceof javax.swing.JDialog
                        && ((javax.swing.JDialog) w).getContentPane().getComponent(0) instanceof javax.swing.JFileChooser){
                    // Stopped before answering so each call answers exactly one chooser; a timer
                    // left running would answer the next chooser with this file.
                    timer.stop();
                    javax.swing.JFileChooser fc = (javax.swing.JFileChooser) ((javax.swing.JDialog) w).getContentPane().getComponent(0);
                    if (file == null){
                        fc.cancelSelection();
                    }else{
                        // The file is selected before approving, so the code that opened the
                        // chooser reads it as the chosen file.
                        fc.setSelectedFile(file);
                        fc.approveSelection();
                    }
                }
            }
        });
        timer.start();
    }
    
    @Test
    public void bothNexusButtonsFillCountPathAndIncludeFlag() throws Exception {
        File first = nexus("DIMENSIONS NTAX=4 NCHAR=452;");
        answerChooser(first);
        click("readNexusButton");
        assertEquals("452", text("nrOfCharsTextField"));
        assertEquals(first.getAbsolutePath(), text("includeDataTextField"));
        assertTrue(selected("includeDataRadioButton"));
        // The chosen path is stored in the real user preferences node for PRAP2's package under
        // currDir, so the value persists after the test.
        assertEquals(first.getAbsolutePath(), Preferences.userNodeForPackage(PRAP2.class).get("currDir", null));
        
        File second = nexus("DIMENSIONS NTAX=4 NCHAR=37;");
        ((javax.swing.AbstractButton) control("includeDataRadioButton")).setSelected(false);
        answerChooser(second);
        click("chooseDataFileButton");
        assertEquals("37", text("nrOfCharsTextField"));
        assertEquals(second.getAbsolutePath(), text("includeDataTextField"));
        assertTrue(selected("includeDataRadioButton"));
    }
    
    @Test
    public void writeFileChooserSetsPathAndCancelKeepsIt() throws Exception {
        File out = new File(tmp.getRoot(), "run_rat.nex");
        answerChooser(out);
        click("chooseWriteFileButton");
        assertEquals(out.getAbsolutePath(), text("writeToTextField"));
        
        // Cancelling must leave the path chosen before unchanged.
        answerChooser(null);
        click("chooseWriteFileButton");
        assertEquals(out.getAbsolutePath(), text("writeToTextField"));
    }
    
    @Test
    public void likelihoodRatchetLoadsScriptEmptiesBothTabAndUsesIt() throws Exception {
        // Seeded with text, so the empty assert shows the button clears this tab rather than
        // merely never filling it.
        setText("bothTextArea", "old");
        click("morrisonButton");
        // The likelihood script also sets the replicate count, here to 10.
        assertEquals("10", text("nrOfRepsTextField"));
        assertTrue(text("startTextArea").startsWith("[!* ----- Likelihood Ratchet v2 ----- *]"));
        assertTrue(text("normalTextArea").startsWith("HSearch Status=no Start=1 Swap=spr MulTrees=yes;"));
        assertTrue(text("reweightedTextArea").startsWith("HSearch Status=no Start=1 Swap=spr MulTrees=no;"));
        assertTrue(text("stopTextArea").startsWith("GetTrees File=lratchet.tre Mode=3;"));
        assertEquals("", text("bothTextArea"));
        assertTrue(selected("useCustomizedCheckbox"));
    }
    
    @Test
    public void clearEmptiesAllFiveCommandTabs() throws Exception {
        String[] tabs = {"startTextArea", "bothTextArea", "normalTextArea", "reweightedTextArea", "stopTextArea"};
        for (String tab : tabs){
            setText(tab, "Time;");
        }
        click("clearButton");
        for (String tab : tabs){
            // The tab name is the failure message, so a failure names the tab that kept its text.
            assertEquals(tab, "", text(tab));
        }
    }
    
    @Test
    public void customizedCommandsLockRandomAdditionUntilSwitchedOff() throws Exception {
        javax.swing.JCheckBox useCustomized = control("useCustomizedCheckbox");
        javax.swing.JCheckBox ras = control("randomAdditionCheckBox");
        javax.swing.JTextField cycles = control("rasCyclesTextField");
        // setSelected fires item and change events but no action event, so this passes only if the
        // lock follows the box's selected state rather than a click.
        useCustomized.setSelected(true);
        assertFalse(ras.isEnabled());
        assertFalse(cycles.isEditable());
        useCustomized.setSelected(false);
        assertTrue(ras.isEnabled());
        assertTrue(cycles.isEditable());
    }
    
    @Test
    public void okSavesEveryControlAndDerivesBlankOutputFromDataFile() throws Exception {
        fillBasicValues();
        setText("startTextArea", "start;");
        setText("bothTextArea", "both;");
        setText("normalTextArea", "normal;");
        setText("reweightedTextArea", "reweighted;");
        setText("stopTextArea", "stop;");
        // A path of blanks counts as empty, so OK derives the output name by appending "_rat.nex"
        // to the data path: "/data/beetles.nex" gives "/data/beetles.nex_rat.nex".
        setText("writeToTextField", "   ");
        setText("includeDataTextField", "/data/beetles.nex");
        click("includeDataRadioButton");
        click("useCustomizedCheckbox");
        click("okButton");
        
        assertEquals(JRatchetDialog.RET_OK, dialog.getReturnStatus());
        assertFalse(dialog.isVisible());
        PratSet ps = dialog.returnSettings();
        assertBasicValues(ps);
        assertEquals(7, ps.seed);
        assertEquals("start;", ps.startcmd);
        // The tabs map to fields whose names differ: both to paupcmd, normal to normcmd and
        // reweighted to rewtdcmd.
        assertEquals("both;", ps.paupcmd);
        assertEquals("normal;", ps.normcmd);
        assertEquals("reweighted;", ps.rewtdcmd);
        assertEquals("stop;", ps.stopcmd);
        assertEquals("/data/beetles.nex_rat.nex", ps.writeCommandsToFile);
        assertEquals("/data/beetles.nex", ps.datafile);
        assertTrue(ps.includeDataMatrix);
        assertTrue(ps.useCustomized);
    }
    
    @Test
    public void writeReturnsWriteStatusAndKeepsAGivenOutputPath() throws Exception {
        setText("includeDataTextField", "/data/beetles.nex");
        // A given output path is returned as typed, and no name is derived from the data file.
        setText("writeToTextField", "/out/run.nex");
        click("okWriteButton");
        assertEquals(JRatchetDialog.RET_WRITE, dialog.getReturnStatus());
        assertFalse(dialog.isVisible());
        assertEquals("/out/run.nex", dialog.returnSettings().writeCommandsToFile);
    }
    
    @Test
    public void okWithUnparsableNumberThrowsAndLeavesDialogOpen() throws Exception {
        setText("weightTextField", "");
        // The exception reaches this thread through doClick. The status stays at RET_CANCEL and
        // the dialog stays showing, so parsing happens before the status is set or the dialog is
        // hidden.
        assertThrows(NumberFormatException.class, () -> click("okButton"));
        assertEquals(JRatchetDialog.RET_CANCEL, dialog.getReturnStatus());
        assertTrue(dialog.isShowing());
    }
    
    @Test
    public void cancelClosesWithCancelStatusAndNoSettings() throws Exception {
        click("cancelButton");
        assertEquals(JRatchetDialog.RET_CANCEL, dialog.getReturnStatus());
        assertFalse(dialog.isVisible());
        assertNull(dialog.returnSettings());
    }
    
    @Test
    public void windowCloseKeepsOnlyTheBasicValues() throws Exception {
        fillBasicValues();
        setText("startTextArea", "start;");
        setText("includeDataTextField", "/data/beetles.nex");
        // Dispatching WINDOW_CLOSING acts like the frame's close button. Unlike Cancel, which
        // returns null, this path returns a PratSet, but it fills only the six basic values.
        dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
        
        assertFalse(dialog.isVisible());
        assertEquals(JRatchetDialog.RET_CANCEL, dialog.getReturnStatus());
        PratSet ps = dialog.returnSettings();
        assertBasicValues(ps);
        // Zero is PratSet's default, so the typed seed of 7 was not read on this path.
        assertEquals(0, ps.seed);
        assertNull(ps.startcmd);
        assertNull(ps.datafile);
    }
    
    @Test
    public void setValuesShowsTheSetAndOnlySwitchesFlagsOn() throws Exception {
        PratSet p = new PratSet();
        p.nchar = 452;
        p.RAS = true;
        p.percentPerturbed = 12.5;
        p.nrep = 150;
        p.nRAS = 4;
        p.wts = 2;
        p.seed = 7;
        p.startcmd = "start;";
        p.paupcmd = "both;";
        p.normcmd = "normal;";
        p.rewtdcmd = "reweighted;";
        p.stopcmd = "stop;";
        p.writeCommandsToFile = "/out/run.nex";
        p.datafile = "/data/beetles.nex";
        p.useCustomized = true;
        p.includeDataMatrix = true;
        // Called while the dialog is showing, so it updates the controls in place.
        dialog.setValues(p);
        assertEquals("452", text("nrOfCharsTextField"));
        assertEquals("12.5", text("percentWeightedTextField"));
        assertEquals("150", text("nrOfRepsTextField"));
        assertEquals("4", text("rasCyclesTextField"));
        assertEquals("2", text("weightTextField"));
        assertEquals("7", text("seedTextField"));
        assertEquals("start;", text("startTextArea"));
        assertEquals("both;", text("bothTextArea"));
        assertEquals("normal;", text("normalTextArea"));
        assertEquals("reweighted;", text("reweightedTextArea"));
        assertEquals("stop;", text("stopTextArea"));
        assertEquals("/out/run.nex", text("writeToTextField"));
        assertEquals("/data/beetles.nex", text("includeDataTextField"));
        
        // A new PratSet has all flags false, yet the boxes stay selected: setValues selects a box
        // for a true flag and never clears one.
        dialog.setValues(new PratSet());
        assertTrue(selected("randomAdditionCheckBox"));
        assertTrue(selected("useCustomizedCheckbox"));
        assertTrue(selected("includeDataRadioButton"));
    }
    
    @Test
    public void getNrOfCharReadsLowerCaseCountWithBlanks() throws Exception {
        // Lower-case keywords with blanks around "=" are still read.
        dialog.getNrOfChar(nexus("dimensions ntax = 4 nchar = 452;").getPath());
        assertEquals("452", text("nrOfCharsTextField"));
    }
    
    @Test
    public void getNrOfCharThrowsOnUnreadablePathBeforeTouchingTheField() throws Exception {
        // Preset to 37, so the unchanged value shows that the failed read wrote nothing.
        setText("nrOfCharsTextField", "37");
        String missing = new File(tmp.getRoot(), "missing.nex").getPath();
        // The path is inside the temporary folder but the file is never created.
        assertThrows(IOException.class, () -> dialog.getNrOfChar(missing));
        assertEquals("37", text("nrOfCharsTextField"));
    }
    
    @Test
    public void getFrameFindsTheFrameAboveButNeverTheComponentItself() {
        javax.swing.JFrame frame = new javax.swing.JFrame();
        javax.swing.JPanel panel = new javax.swing.JPanel();
        frame.getContentPane().add(panel);
        // The search starts at the parent, so the frame holding the panel is found, while the
        // frame itself and a panel with no parent both give null.
        assertSame(frame, JRatchetDialog.getFrame(panel));
        assertNull(JRatchetDialog.getFrame(frame));
        assertNull(JRatchetDialog.getFrame(new javax.swing.JPanel()));
        frame.dispose();
    }
    
}
