/**
 * One set of ratchet settings. JRatchetDialog builds it when it closes and shows it again through
 * setValues. A new set holds the default of 200 ratchet replicates; every other value starts at
 * Java's default.
 */
public class PratSet {
    
    /**
     * A plain data holder with no methods. Its package-private fields are written and read
     * directly by the dialog and listed by reflection in the main class, so nothing checks their
     * values.
     */
    int nchar;
    boolean RAS;
    double percentPerturbed;
    int nrep = 200;
    int nRAS;
    int wts;
    String startcmd;
    String paupcmd;
    String rewtdcmd;
    String normcmd;
    String stopcmd;
    int seed;
    String writeCommandsToFile;
    boolean useCustomized;
    String datafile;
    boolean includeDataMatrix;
    
}
