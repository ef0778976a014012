/*
 * Collects the settings for a ratchet search in a Swing dialog and hands them to the caller as a
 * PratSet. The settings are a character count, replicates, a weight, a percent to perturb, a seed,
 * random-addition cycles and five blocks of batch-command text. The character count can be read
 * from a NEXUS data file by scanning it for its nchar value. OK and write-batch both parse the
 * form into a new PratSet, then hide and dispose the dialog, and they differ only in the status
 * code they leave. A caller is expected to construct the dialog, fill it with setValues, show it,
 * and then read getReturnStatus and returnSettings. The last chosen file location is kept in user
 * preferences so that both file choosers reopen there.
 */
import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;

/**
 * The dialog's answer lives in two places: returnStatus records which button ended it and ps holds
 * the parsed settings. Both are only meaningful once the dialog has been hidden.
 */
public class JRatchetDialog extends javax.swing.JDialog {
    
    
    /**
     * Preference key shared by both file choosers. The value stored under it is the last chosen
     * file's absolute path, not its folder.
     */
    private static final String CURR_DIR="currDir"; 
    /**
     * User preference node for the package of PRAP2, so the remembered location survives restarts
     * and is shared by every instance of this dialog.
     */
    Preferences prefs = Preferences.userNodeForPackage(PRAP2.class);
    /**
     * Status codes reported by getReturnStatus: cancel, save settings, and write a batch file.
     * Closing the window leaves the status as it was, which is RET_CANCEL for a fresh dialog.
     */
    public static final int RET_CANCEL = 0;
    public static final int RET_OK = 1;
    public static final int RET_WRITE = 2;
    
    /**
     * Starts as cancel, so hiding the dialog any way other than OK or write-batch reports cancel.
     */
    private int returnStatus = RET_CANCEL;
    /**
     * Settings built from the form. It is null until createPratSet or closeDialog runs, and each
     * of those replaces the object rather than updating it.
     */
    PratSet ps;
    
    /**
     * Meant to be read after setVisible(true) returns. For a modal dialog that call blocks until a
     * button or the close box hides the dialog.
     */
    public int getReturnStatus() {
        return returnStatus;
    }
    
    /**
     * Only builds the widgets, and every numeric field starts empty. Because createPratSet parses
     * them all, the form is expected to be filled with setValues before it is shown.
     */
    public JRatchetDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        
    }
    
    
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // One constraints object is reassigned before each add. GridBagLayout clones the
        // constraints when a component is added, so later changes to the variable do not move
        // earlier components.
        java.awt.GridBagConstraints gridBagConstraints;

        basicSettingsPanel = new javax.swing.JPanel();
        nrOfCharsLabel = new javax.swing.JLabel();
        nrOfCharsTextField = new javax.swing.JTextField();
        nrOfRepsLabel = new javax.swing.JLabel();
        nrOfRepsTextField = new javax.swing.JTextField();
        weightLabel = new javax.swing.JLabel();
        weightTextField = new javax.swing.JTextField();
        randomAdditionCheckBox = new javax.swing.JCheckBox();
        rasLabel = new javax.swing.JLabel();
        rasCyclesTextField = new javax.swing.JTextField();
        percentWeightedLabel = new javax.swing.JLabel();
        percentWeightedTextField = new javax.swing.JTextField();
        readNexusButton = new javax.swing.JButton();
        separator1 = new javax.swing.JSeparator();
        separator2 = new javax.swing.JSeparator();
        seedTextField = new javax.swing.JTextField();
        seedLabel = new javax.swing.JLabel();
        searchCommandPanel = new javax.swing.JPanel();
        commandTabbedPane = new javax.swing.JTabbedPane();
        startScrollPane = new javax.swing.JScrollPane();
        startTextArea = new javax.swing.JTextArea();
        bothScrollPane = new javax.swing.JScrollPane();
        bothTextArea = new javax.swing.JTextArea();
        normalScrollPane = new javax.swing.JScrollPane();
        normalTextArea = new javax.swing.JTextArea();
        reweightedScrollPane = new javax.swing.JScrollPane();
        reweightedTextArea = new javax.swing.JTextArea();
        stopScrollPane = new javax.swing.JScrollPane();
        stopTextArea = new javax.swing.JTextArea();
        useCustomizedCheckbox = new javax.swing.JCheckBox();
        morrisonButton = new javax.swing.JButton();
        clearButton = new javax.swing.JButton();
        buttonPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        okWriteButton = new javax.swing.JButton();
        outputPanel = new javax.swing.JPanel();
        writeToLabel = new javax.swing.JLabel();
        writeToTextField = new javax.swing.JTextField();
        chooseWriteFileButton = new javax.swing.JButton();
        includeDataTextField = new javax.swing.JTextField();
        chooseDataFileButton = new javax.swing.JButton();
        includeDataRadioButton = new javax.swing.JRadioButton();

        // Content-pane grid: the settings panel sits at (0,0) and the command panel follows it in
        // the same row. The output panel (row 1) and the button panel (row 2) each span both
        // columns below them.
        getContentPane().setLayout(new java.awt.GridBagLayout());

        setTitle("Ratchet settings");
        // The close box goes through closeDialog rather than the cancel handler. It therefore
        // builds a partial PratSet and hides the dialog without disposing it.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        // Rows in this panel: 0 character count, 1 read button, 3 separator, 4 replicates, 5
        // weight, 6 percent weighted, 7 seed, 8 separator, 9 random-addition box, 10 cycle count.
        // Row 2 is empty. The first component uses default RELATIVE constraints, which puts it at
        // row 0.
        basicSettingsPanel.setLayout(new java.awt.GridBagLayout());

        basicSettingsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("basic ratchet settings"));
        nrOfCharsLabel.setLabelFor(nrOfCharsTextField);
        nrOfCharsLabel.setText("number of chars ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        basicSettingsPanel.add(nrOfCharsLabel, gridBagConstraints);

        // Normally filled by getNrOfChar from a data file. The handler it registers for Enter is
        // empty.
        nrOfCharsTextField.setColumns(5);
        nrOfCharsTextField.setToolTipText("set automatically");
        nrOfCharsTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                nrOfCharsTextFieldActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        basicSettingsPanel.add(nrOfCharsTextField, gridBagConstraints);

        nrOfRepsLabel.setLabelFor(nrOfRepsTextField);
        nrOfRepsLabel.setText("ratchet replicates");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(2, 4, 2, 4);
        basicSettingsPanel.add(nrOfRepsLabel, gridBagConstraints);

        nrOfRepsTextField.setColumns(5);
        nrOfRepsTextField.setToolTipText("200 is default");
        nrOfRepsTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                nrOfRepsActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 2, 0);
        basicSettingsPanel.add(nrOfRepsTextField, gridBagConstraints);

        weightLabel.setText("weight");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(2, 4, 2, 4);
        basicSettingsPanel.add(weightLabel, gridBagConstraints);

        // Parsed with Integer.parseInt by createPratSet, so a fractional weight such as 0.5 is
        // rejected; 0 is accepted.
        weightTextField.setColumns(2);
        weightTextField.setToolTipText("set to 0 to simulate deletion");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 2, 0);
        basicSettingsPanel.add(weightTextField, gridBagConstraints);

        // Copied into ps.RAS. The change listener disables this box while customized commands are
        // selected.
        randomAdditionCheckBox.setText("random addition cycles");
        randomAdditionCheckBox.setToolTipText("repeated runs of the ratchet, starting with different trees");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(8, 0, 8, 0);
        basicSettingsPanel.add(randomAdditionCheckBox, gridBagConstraints);

        rasLabel.setText("number");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 4);
        basicSettingsPanel.add(rasLabel, gridBagConstraints);

        // Parsed as an integer by createPratSet even when random addition is unchecked, so it must
        // hold a number in either case. The change listener makes it read-only rather than
        // disabled, so its value stays visible.
        rasCyclesTextField.setColumns(3);
        rasCyclesTextField.setToolTipText("number of RAS-ratchet cycles");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        basicSettingsPanel.add(rasCyclesTextField, gridBagConstraints);

        percentWeightedLabel.setLabelFor(percentWeightedTextField);
        percentWeightedLabel.setText("% weighted");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(2, 4, 2, 4);
        basicSettingsPanel.add(percentWeightedLabel, gridBagConstraints);

        // Parsed with Double.parseDouble, so a fractional value such as 12.5 is accepted, unlike
        // the integer fields.
        percentWeightedTextField.setColumns(4);
        percentWeightedTextField.setToolTipText("5-25 most effective");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 2, 0);
        basicSettingsPanel.add(percentWeightedTextField, gridBagConstraints);

        readNexusButton.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 10));
        readNexusButton.setText("read from nexus...");
        readNexusButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                readNexusActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.ipadx = 1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        basicSettingsPanel.add(readNexusButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(8, 8, 8, 8);
        basicSettingsPanel.add(separator1, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(8, 8, 8, 8);
        basicSettingsPanel.add(separator2, gridBagConstraints);

        // Disabled and never enabled here, so the user cannot edit it. Its value comes only from
        // setValues, yet createPratSet still parses it as an integer.
        seedTextField.setEnabled(false);
        seedTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                seedTextFieldActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        basicSettingsPanel.add(seedTextField, gridBagConstraints);

        seedLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        seedLabel.setText("seed ");
        seedLabel.setEnabled(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 4);
        basicSettingsPanel.add(seedLabel, gridBagConstraints);

        // Default RELATIVE position puts this panel in the first cell. With zero weight it keeps
        // its preferred size when the dialog grows.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        getContentPane().add(basicSettingsPanel, gridBagConstraints);

        searchCommandPanel.setLayout(new java.awt.GridBagLayout());

        searchCommandPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("customize search commands"));
        // Each of the five tabs holds one block of batch commands, copied verbatim by
        // createPratSet: start to startcmd, both to paupcmd, normal to normcmd, reweighted to
        // rewtdcmd, stop to stopcmd.
        commandTabbedPane.setFocusCycleRoot(true);
        commandTabbedPane.setMinimumSize(new java.awt.Dimension(200, 200));
        commandTabbedPane.setPreferredSize(new java.awt.Dimension(200, 200));
        // A monospaced font keeps the space-padded script lines from the preset handler lined up.
        startTextArea.setFont(new java.awt.Font("Courier", java.awt.Font.PLAIN, 12));
        startScrollPane.setViewportView(startTextArea);

        commandTabbedPane.addTab("start", null, startScrollPane, "before ratchet has begun");

        bothTextArea.setFont(new java.awt.Font("Courier", java.awt.Font.PLAIN, 12));
        bothScrollPane.setViewportView(bothTextArea);

        commandTabbedPane.addTab("both", null, bothScrollPane, "both when characters have their perturbed weights AND when characters have their original weights");

        normalTextArea.setFont(new java.awt.Font("Courier", java.awt.Font.PLAIN, 12));
        normalScrollPane.setViewportView(normalTextArea);

        commandTabbedPane.addTab("normal", null, normalScrollPane, "only when characters have their original weights");

        reweightedTextArea.setFont(new java.awt.Font("Courier", java.awt.Font.PLAIN, 12));
        reweightedScrollPane.setViewportView(reweightedTextArea);

        commandTabbedPane.addTab("reweighted", null, reweightedScrollPane, "only when characters have their perturbed weights");

        stopTextArea.setFont(new java.awt.Font("Courier", java.awt.Font.PLAIN, 12));
        stopScrollPane.setViewportView(stopTextArea);

        commandTabbedPane.addTab("stop", null, stopScrollPane, "only after the ratchet has finished");

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        // Weight 100 here, together with 1000 for this panel in the content pane, gives the
        // command tabs nearly all the extra space when the dialog is resized.
        gridBagConstraints.weightx = 100.0;
        gridBagConstraints.weighty = 100.0;
        searchCommandPanel.add(commandTabbedPane, gridBagConstraints);

        useCustomizedCheckbox.setText("use these customized commands");
        useCustomizedCheckbox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        useCustomizedCheckbox.setMargin(new java.awt.Insets(0, 0, 0, 0));
        // The action listener fires only on user clicks. The change listener also fires on the
        // setSelected calls in the preset-script handler and in setValues, so the lock on the
        // random-addition controls is driven from there.
        useCustomizedCheckbox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                useCustomizedCheckboxActionPerformed(evt);
            }
        });
        useCustomizedCheckbox.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                useCustomizedCheckboxStateChanged(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        searchCommandPanel.add(useCustomizedCheckbox, gridBagConstraints);

        // Loads a preset likelihood-search script into the tabs. See morrisonActionPerformed.
        morrisonButton.setText("load Jonas Everhart's likelihood ratchet");
        morrisonButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                morrisonActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 4);
        searchCommandPanel.add(morrisonButton, gridBagConstraints);

        clearButton.setText("clear");
        clearButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        searchCommandPanel.add(clearButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        // RELATIVE placement puts this panel beside the settings panel in row 0, and the large
        // weights give it the spare width and height.
        gridBagConstraints.weightx = 1000.0;
        gridBagConstraints.weighty = 1000.0;
        getContentPane().add(searchCommandPanel, gridBagConstraints);

        buttonPanel.setLayout(new java.awt.GridBagLayout());

        // Cancel sits at column 0, save-settings at 1 and write-batch at 2.
        buttonPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        okButton.setText("OK - save settings");
        okButton.setToolTipText("save settings for later use within Decay analysis, Bootstrapping etc.");
        okButton.setSelected(true);
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 3);
        buttonPanel.add(okButton, gridBagConstraints);

        cancelButton.setText("Cancel");
        cancelButton.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 3);
        buttonPanel.add(cancelButton, gridBagConstraints);

        okWriteButton.setText("OK - write batch file");
        okWriteButton.setToolTipText("write batch file for singel ratchet run with these settings");
        okWriteButton.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        okWriteButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okWriteActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 3);
        buttonPanel.add(okWriteButton, gridBagConstraints);

        // Bottom row of the content pane, below the output panel and spanning both columns.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(1, 1, 1, 1);
        getContentPane().add(buttonPanel, gridBagConstraints);

        outputPanel.setLayout(new java.awt.GridBagLayout());

        // Row 0 holds the batch-file path and its chooser; row 1 holds the include flag, the data
        // path and its chooser.
        outputPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        writeToLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        writeToLabel.setText("write commands to ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        outputPanel.add(writeToLabel, gridBagConstraints);

        writeToTextField.setColumns(20);
        // Nine spaces rather than empty text. ensureOutputIsSet trims before testing, so this
        // still counts as unset.
        writeToTextField.setText("         ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        outputPanel.add(writeToTextField, gridBagConstraints);

        chooseWriteFileButton.setText("choose...");
        chooseWriteFileButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chooseWriteFileActionPerformed(evt);
            }
        });

        outputPanel.add(chooseWriteFileButton, new java.awt.GridBagConstraints());

        includeDataTextField.setColumns(20);
        // Also starts as nine spaces. loadNexus replaces it only after the file's nchar value has
        // been read.
        includeDataTextField.setText("         ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        outputPanel.add(includeDataTextField, gridBagConstraints);

        chooseDataFileButton.setText("choose...");
        chooseDataFileButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chooseDataFileActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        outputPanel.add(chooseDataFileButton, gridBagConstraints);

        // A lone radio button outside any ButtonGroup, so it toggles like a checkbox. setValues
        // and loadNexus only ever select it.
        includeDataRadioButton.setText("include nexus data matrix ");
        includeDataRadioButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        includeDataRadioButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        outputPanel.add(includeDataRadioButton, gridBagConstraints);

        // Row 1 of the content pane, between the upper panels and the buttons.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        getContentPane().add(outputPanel, gridBagConstraints);

    }
    
    /**
     * Same sequence as OK but leaves RET_WRITE. The output path is defaulted first, so the PratSet
     * always carries a non-blank file name. If a numeric field fails to parse, the exception stops
     * the handler before the status is set, and the dialog stays open.
     */
    private void okWriteActionPerformed(java.awt.event.ActionEvent evt) {
       ensureOutputIsSet();
       this.createPratSet();
       returnStatus = RET_WRITE;
       setVisible(false);
       dispose();
    }
    
    /**
     * Empties all five command tabs and leaves the use-customized box and the numeric fields
     * unchanged.
     */
    private void clearActionPerformed(java.awt.event.ActionEvent evt) {
        startTextArea.setText("");
        stopTextArea.setText("");
        normalTextArea.setText("");
        reweightedTextArea.setText("");
        bothTextArea.setText("");
    }
    
    /**
     * Sets 10 replicates and fills four tabs with a fixed script, then empties the both tab and
     * checks use-customized. The start script ends by saving lratchet.tre, which the normal and
     * stop scripts read back, so the four blocks depend on one another.
     */
    private void morrisonActionPerformed(java.awt.event.ActionEvent evt) {
        nrOfRepsTextField.setText("10");
        // Each line is padded with spaces and ends in a newline. After a bracketed banner, the
        // script builds a starting tree and scores a model. It then swaps with NNI and then SPR,
        // saving trees to lratchet.tmp and scores to model.out, and finally saves lratchet.tre.
        startTextArea.setText("[!* ----- Likelihood Ratchet v2 ----- *]                                                                                     \n"+
"[!*         Jonas K. Everhart         *]                                                                                     \n"+
"[!*   Sveriges Lantbruksuniversitet   *]                                                                                     \n" +
"[!*           November, 2006          *]                                                                                     \n" +
"[!* * * * * * * * * * * * * * * * * * *]                                                                                     \n" +
"Time;                                                                                                                        \n" +
"Log File=lratchet.log;                                                                                                       \n" +
"Set Increase=auto;                                                                                                           \n" +
"DSet Dist=logdet Objective=ME Rates=equal PInv=0 Subst=all NegBrLen=setzero;                                                 \n" +
"NJ BioNJ=yes ShowTree=no BrLens=no BreakTies=systematic;                                                                     \n" +
"Set Criterion=likelihood;                                                                                                    \n" +
"LScores 1 / NST=6 BaseFreq=estimate RMatrix=estimate Rates=gamma Shape=estimate PInvar=estimate;                             \n" +
"SaveTrees File=lratchet.tmp Replace;                                                                                         \n" +
"Time;                                                                                                                        \n" +
"LSet BaseFreq=previous NST=6 RMatrix=previous Rates=gamma Shape=previous PInvar=previous ApproxLim=2 AdjustAppLim=no;        \n" +
"HSearch Status=no Start=current Swap=nni MulTrees=yes;                                                                       \n" +
"SaveTrees File=lratchet.tmp Replace;                                                                                         \n" +
"LScores 1 / NST=6 BaseFreq=estimate RMatrix=estimate Rates=gamma Shape=estimate PInvar=estimate;                             \n" +
"Time;                                                                                                                        \n" +
"LSet BaseFreq=previous NST=6 RMatrix=previous Rates=gamma Shape=previous PInvar=previous ApproxLim=2 AdjustAppLim=no;        \n" +
"HSearch Status=no Start=current Swap=spr MulTrees=yes;                                                                       \n" +
"SaveTrees File=lratchet.tmp Replace;                                                                                         \n" +
"Default LScores LongFmt=yes;                                                                                                 \n" +
"LScores 1 / NST=6 BaseFreq=estimate RMatrix=estimate Rates=gamma Shape=estimate PInvar=estimate ScoreFile=model.out Replace; \n" +
"Default LScores LongFmt=no;                                                                                                  \n" +
"Time;                                                                                                                        \n" +
"SaveTrees File=lratchet.tre Replace;                                                                                         \n" +
"LSet BaseFreq=previous NST=6 RMatrix=previous Rates=gamma Shape=previous PInvar=previous ApproxLim=2 AdjustAppLim=no;        \n");
			
	// Reloads the saved trees from lratchet.tre, scores and sorts them, compares them by symmetric
	// difference, stops the log and quits.
	stopTextArea.setText("GetTrees File=lratchet.tre Mode=3;   \n" +
"LScores All / SortTrees=yes;         \n" +
"TreeDist Metric=symdiff;             \n" +
"Time;                                \n" +
"Log Stop;                            \n" +
"[!* * * * * * * * * * * * * * * * *] \n" +
"[!* -- THIS SEARCH IS COMPLETE -- *] \n" +
"[!*  A LOG FILE HAS BEEN WRITTEN  *] \n" +
"[!* AND ALL TREES HAVE BEEN SAVED *] \n" +
"[!*    IT IS OKAY TO QUIT PAUP    *] \n" +
"[!* * * * * * * * * * * * * * * * *] \n" +
"Quit;                                \n");
        
	// For original weights: runs an SPR search from tree 1 keeping multiple trees and saves them
	// to lratchet.tmp. It then reads and rewrites lratchet.tre, and reloads lratchet.tmp for the
	// next round.
	normalTextArea.setText("HSearch Status=no Start=1 Swap=spr MulTrees=yes;                      \n" +
"SaveTrees File=lratchet.tmp Replace;                                  \n" +
"GetTrees Rooted=no Unrooted=yes File=lratchet.tre Mode=7;             \n" +
"SaveTrees File=lratchet.tre Replace;                                  \n" +
"GetTrees Rooted=no Unrooted=yes File=lratchet.tmp Mode=3 Warntree=no; \n" +
"Time;                                                                 \n");
	
	// For perturbed weights: runs an SPR search keeping a single tree and saves it to
	// lratchet.tmp.
	reweightedTextArea.setText("HSearch Status=no Start=1 Swap=spr MulTrees=no; \n" +
"SaveTrees File=lratchet.tmp Replace;            \n" +
"Time;                                           \n"
);
						
				
        // The preset uses no commands that run under both weightings.
        bothTextArea.setText("");
        // Programmatic selection fires only the change listener, which disables the
        // random-addition box and makes its cycle field read-only.
        useCustomizedCheckbox.setSelected(true);
        
    }
    
    /**
     * Locks the random-addition controls while customized commands are selected and unlocks them
     * otherwise. It runs for user clicks and for setSelected calls alike.
     */
    private void useCustomizedCheckboxStateChanged(javax.swing.event.ChangeEvent evt) {
        if (useCustomizedCheckbox.isSelected()){
            randomAdditionCheckBox.setEnabled(false);
            rasCyclesTextField.setEditable(false);
        }else{
            randomAdditionCheckBox.setEnabled(true);
            rasCyclesTextField.setEditable(true);
        }
    }
    
    /**
     * Runs only for user clicks, after the change listener has already reacted to the new
     * selection.
     */
    private void useCustomizedCheckboxActionPerformed(java.awt.event.ActionEvent evt) {
        randomAdditionCheckBox.setEnabled(false);
    }
    
    /**
     * The read button and the data-file chooser both open the same NEXUS picker.
     */
    private void readNexusActionPerformed(java.awt.event.ActionEvent evt) {
        loadNexus();
        
    }
    
    private void chooseDataFileActionPerformed(java.awt.event.ActionEvent evt) {
        loadNexus();
    }
    
    /**
     * Picks a data file, reads its nchar into the character field, and only then records the path
     * and marks the matrix for inclusion. Because getNrOfChar runs first, a file it cannot open or
     * parse throws before the path fields change. Every exception is caught here, and the only
     * visible effect is a repaint.
     */
    public void loadNexus(){
        try{
            // Null on first use, in which case the chooser opens at its default directory.
            String currDir = prefs.get(CURR_DIR, null);
            String datafile = "";
            JFileChooser fc = new JFileChooser();
            fc.setDialogTitle("select NEXUS data matrix");
            if(currDir != null){
                fc.setCurrentDirectory(new File(currDir));
            }
            // Blocks until the user approves or dismisses the chooser.
            int ret = fc.showOpenDialog(this);
            if (ret == fc.APPROVE_OPTION){
                datafile = fc.getSelectedFile().getAbsolutePath();
            }
            // Stores the file's path, not its folder. setCurrentDirectory falls back to the parent
            // folder when given a file that is not a directory.
            prefs.put(CURR_DIR, fc.getSelectedFile().getAbsolutePath());
            getNrOfChar(datafile);
            includeDataTextField.setText(datafile);
            includeDataRadioButton.setSelected(true);
        }catch(Exception e){
            repaint();
        }
    }
    
    /**
     * Scans a NEXUS file for the first word "nchar" and shows the word after it in the character
     * count field. A file with no value after "nchar" throws IOException and leaves the field as
     * it was.
     */
    public void getNrOfChar(String datafile) throws IOException{
        // A missing or unreadable file throws from here, and loadNexus swallows the exception.
        FileReader fr = new FileReader(datafile);
        StreamTokenizer tok = new StreamTokenizer(fr);
        // resetSyntax removes number parsing and quote handling. Every token therefore arrives as
        // a word in sval, never as a double in nval.
        tok.resetSyntax();
        // Every byte from '!' upward forms words, so tokens split only at control characters,
        // spaces and the separators set below.
        tok.wordChars(33, 255);
        // '=' and ';' act as separators, so the value directly follows "nchar"
        tok.whitespaceChars(0, 32);
        tok.whitespaceChars(61, 61);
        tok.whitespaceChars(59, 59);
        tok.eolIsSignificant(false);
        
        // The first pass runs while ttype is still TT_NOTHING. The guard stops reading at TT_EOF,
        // and the while test checks for EOF before touching sval. Example: "DIMENSIONS NTAX=12
        // NCHAR=850;" yields DIMENSIONS, NTAX, 12, NCHAR, 850. The loop stops at NCHAR because the
        // match ignores case, and 850 becomes the value.
        do {
            if (tok.ttype != tok.TT_EOF)
                tok.nextToken();
        } while (tok.ttype != tok.TT_EOF && !tok.sval.equalsIgnoreCase("nchar"));
        // Reads the token after nchar. If the loop ended at end of file without a match, this read
        // stays at TT_EOF, so a file lacking nchar altogether is reported the same way.
        tok.nextToken();
        // Closed before the end-of-file check, so the throw below does not leave the reader open.
        fr.close();
        if (tok.ttype == tok.TT_EOF){
            throw new IOException("no nchar value in " + datafile);
        }
        // Shown exactly as read, without checking that it is a number. createPratSet parses it
        // later.
        nrOfCharsTextField.setText(tok.sval);
        this.repaint();
        
    }
    
    /**
     * Counts as blank after trimming, which includes the initial nine spaces. The default appends
     * "_rat.nex" to the data path, so "/data/birds.nex" becomes "/data/birds.nex_rat.nex".
     */
    private void ensureOutputIsSet(){
        if (writeToTextField.getText().trim().equalsIgnoreCase("")){
            writeToTextField.setText(includeDataTextField.getText() + "_rat.nex");
        }
    }
    
    /**
     * Only an approved choice changes the output path. The path is also remembered as the starting
     * point for both choosers, and any exception is printed to standard error.
     */
    private void chooseWriteFileActionPerformed(java.awt.event.ActionEvent evt) {
        try{
            JFileChooser fc = new JFileChooser();
            String currDir = prefs.get(CURR_DIR, null);
            fc.setDialogTitle("Save batch file to");
            if(currDir != null){
                fc.setCurrentDirectory(new File(currDir));
            }
            int ret = fc.showSaveDialog(this);
            if (ret == fc.APPROVE_OPTION){
                writeToTextField.setText(fc.getSelectedFile().getAbsolutePath());
            }
            prefs.put(CURR_DIR, fc.getSelectedFile().getAbsolutePath());
        }catch(Exception e){
            System.err.println(e.toString());
        }
    }
    
    private void seedTextFieldActionPerformed(java.awt.event.ActionEvent evt) {
    }
    
    /**
     * Hides and disposes without touching ps, so returnSettings still gives whatever an earlier
     * OK, write or close built, or null.
     */
    private void cancelActionPerformed(java.awt.event.ActionEvent evt) {
        returnStatus = RET_CANCEL;
        setVisible(false);
        dispose();
    }
    
    private void nrOfRepsActionPerformed(java.awt.event.ActionEvent evt) {
    }
    
    /**
     * Defaults the output path, parses the form into ps, and only then sets RET_OK. A parse
     * failure leaves the dialog open with its previous status.
     */
    private void okActionPerformed(java.awt.event.ActionEvent evt) {
        ensureOutputIsSet();
        this.createPratSet();
        returnStatus = RET_OK;
        setVisible(false);
        dispose();
    }
    
    /**
     * Numeric fields go through Integer.parseInt or Double.parseDouble without trimming, so text
     * such as "200 " or an empty field throws NumberFormatException. ps is assigned before
     * parsing, so such a failure leaves ps pointing at a partly filled PratSet.
     */
    private void createPratSet(){
        ps = new PratSet();
        // The character count is the first value parsed, so a blank count stops the build before
        // any other field is read.
        ps.nchar = Integer.parseInt(nrOfCharsTextField.getText());
        ps.RAS = randomAdditionCheckBox.isSelected();
        ps.percentPerturbed = Double.parseDouble(percentWeightedTextField.getText());
        ps.nrep = Integer.parseInt(nrOfRepsTextField.getText());
        // Parsed whether or not random addition is checked.
        ps.nRAS = Integer.parseInt(rasCyclesTextField.getText());
        ps.wts = Integer.parseInt(weightTextField.getText());
        ps.startcmd = startTextArea.getText();
        ps.paupcmd = bothTextArea.getText();
        ps.rewtdcmd = reweightedTextArea.getText();
        ps.normcmd = normalTextArea.getText();
        ps.stopcmd = stopTextArea.getText();
        // The seed field is disabled, so this parses the value setValues put there.
        ps.seed = Integer.parseInt(seedTextField.getText());
        ps.writeCommandsToFile = writeToTextField.getText();
        ps.useCustomized = useCustomizedCheckbox.isSelected();
        ps.datafile = includeDataTextField.getText();
        ps.includeDataMatrix = includeDataRadioButton.isSelected();
    }
    private void nrOfCharsTextFieldActionPerformed(java.awt.event.ActionEvent evt) {
    }
      /**
       * Returns the object built by the last createPratSet or closeDialog call. It is null if
       * neither has run.
       */
      public PratSet returnSettings(){
         return ps;
      }
      
      /**
       * Copies a PratSet into the form as text, the reverse of createPratSet. The boolean flags
       * are only ever switched on, so a false flag leaves that box as it already was. Selecting
       * use-customized here also locks the random-addition controls through the change listener.
       * Doubles appear in Java's default format, so 15 percent shows as "15.0".
       */
      public void setValues(PratSet p){
          nrOfCharsTextField.setText(""+p.nchar);
          if (p.RAS){
              randomAdditionCheckBox.setSelected(true);
          }
          // The "15.0" form parses back unchanged with Double.parseDouble in createPratSet.
          percentWeightedTextField.setText(""+p.percentPerturbed);
          nrOfRepsTextField.setText(""+p.nrep);
          rasCyclesTextField.setText(""+p.nRAS);
          weightTextField.setText(""+p.wts);
          seedTextField.setText(""+p.seed);
          writeToTextField.setText(p.writeCommandsToFile);
          startTextArea.setText(p.startcmd);
          stopTextArea.setText(p.stopcmd);
          bothTextArea.setText(p.paupcmd);
          reweightedTextArea.setText(p.rewtdcmd);
          normalTextArea.setText(p.normcmd);
          if (p.useCustomized){
              useCustomizedCheckbox.setSelected(true);
          }
          if (p.includeDataMatrix){
              includeDataRadioButton.setSelected(true);
          }
          // Set last, after the include flag, and replaces the nine-space initial text.
          includeDataTextField.setText(p.datafile);
      }
      /** Closes the dialog */
      private void closeDialog(java.awt.event.WindowEvent evt) {
          // Fills a new PratSet with only the character count, random-addition flag, percent,
          // replicates, cycles and weight. The seed, command texts, paths and other flags are not
          // copied from the form. A parse failure throws before the dialog is hidden, so the
          // window stays open.
          ps = new PratSet();
          ps.nchar = Integer.parseInt(nrOfCharsTextField.getText());
          ps.RAS = randomAdditionCheckBox.isSelected();
          ps.percentPerturbed = Double.parseDouble(percentWeightedTextField.getText());
          ps.nrep = Integer.parseInt(nrOfRepsTextField.getText());
          ps.nRAS = Integer.parseInt(rasCyclesTextField.getText());
          ps.wts = Integer.parseInt(weightTextField.getText());
          // Hidden but not disposed, and returnStatus is left unchanged.
          setVisible(false);
      }
      
      /**
       * Walks every ancestor without stopping at the first match, so it returns the outermost
       * Frame above c. c itself is never tested, and null comes back when no ancestor is a Frame.
       */
      static Frame getFrame(Component c) {
          Frame frame = null;
          c = c.getParent();
          while (c != null) {
              if (c instanceof Frame) {
                  frame = (Frame)c;
              }
              c = c.getParent();
          }
          
          return frame;
      }
      
      /**
       * Widgets created in initComponents. Each command text area feeds one PratSet command field.
       */
      private javax.swing.JScrollPane bothScrollPane;
      private javax.swing.JTextArea bothTextArea;
      private javax.swing.JPanel basicSettingsPanel;
      private javax.swing.JButton cancelButton;
      private javax.swing.JButton chooseWriteFileButton;
      private javax.swing.JButton chooseDataFileButton;
      private javax.swing.JRadioButton includeDataRadioButton;
      private javax.swing.JTextField includeDataTextField;
      private javax.swing.JButton readNexusButton;
      private javax.swing.JButton clearButton;
      private javax.swing.JCheckBox randomAdditionCheckBox;
      private javax.swing.JLabel writeToLabel;
      private javax.swing.JLabel seedLabel;
      private javax.swing.JPanel buttonPanel;
      private javax.swing.JPanel outputPanel;
      private javax.swing.JSeparator separator1;
      private javax.swing.JSeparator separator2;
      private javax.swing.JTabbedPane commandTabbedPane;
      private javax.swing.JScrollPane normalScrollPane;
      private javax.swing.JTextArea normalTextArea;
      private javax.swing.JTextField nrOfCharsTextField;
      private javax.swing.JTextField nrOfRepsTextField;
      private javax.swing.JLabel nrOfCharsLabel;
      private javax.swing.JLabel nrOfRepsLabel;
      private javax.swing.JButton okButton;
      private javax.swing.JButton okWriteButton;
      private javax.swing.JScrollPane reweightedScrollPane;
      private javax.swing.JTextArea reweightedTextArea;
      private javax.swing.JPanel searchCommandPanel;
      private javax.swing.JTextField seedTextField;
      private javax.swing.JScrollPane startScrollPane;
      private javax.swing.JTextArea startTextArea;
      private javax.swing.JScrollPane stopScrollPane;
      private javax.swing.JTextArea stopTextArea;
      private javax.swing.JTextField rasCyclesTextField;
      private javax.swing.JCheckBox useCustomizedCheckbox;
      private javax.swing.JTextField weightTextField;
      private javax.swing.JTextField writeToTextField;
      private javax.swing.JLabel rasLabel;
      private javax.swing.JLabel percentWeightedLabel;
      private javax.swing.JButton morrisonButton;
      private javax.swing.JLabel weightLabel;
      private javax.swing.JTextField percentWeightedTextField;
      
  }
