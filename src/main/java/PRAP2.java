/*
 * Shows a modal settings dialog, whose setVisible blocks main until the dialog is hidden, then
 * prints its return status and settings. The settings are printed field by field through
 * reflection, so a field added to PratSet is printed with no change here.
 */
import java.lang.reflect.Field;

/**
 * The program's start. Opens the ratchet settings dialog with a new set of settings and, once it
 * is closed, prints which button closed it and the settings it returned.
 */
public class PRAP2 {
    
    public static void main(String[] args) throws IllegalAccessException {
        JRatchetDialog dialog = new JRatchetDialog(null, true);
        dialog.setValues(new PratSet());
        dialog.pack();
        dialog.setVisible(true);
        System.out.println("return status = " + dialog.getReturnStatus());
        PratSet ps = dialog.returnSettings();
        if (ps != null){
            for (Field f : PratSet.class.getDeclaredFields()){
                // PratSet's fields are package-private and in the same package, so get works
                // without setAccessible. A PratSet whose fields are not reachable this way would
                // make it throw the IllegalAccessException that main declares.
                System.out.println(f.getName() + " = " + f.get(ps));
            }
        }
        // A dialog closed by its window frame is only hidden, so the program is ended here.
        System.exit(0);
    }
    
}
