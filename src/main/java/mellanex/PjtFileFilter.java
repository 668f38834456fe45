/*
 * Filters a Swing file chooser so it shows directories, allowing navigation, and files ending in
 * .gpjt in any case, the extension Project.saveToFile appends.
 */
package mellanex;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class PjtFileFilter extends FileFilter
{
    public boolean accept(File f)
    {
        if(f==null)
            return false;
        if(f.isDirectory())
            return true;
        
        String name = f.getPath();
            int k = name.lastIndexOf(".");
            if(k == -1)
                return false;
            String ext = name.substring(k+1);
            if(ext.equalsIgnoreCase("gpjt")==true)
                return true;
            
        return false;
    }
    
    public String getDescription()
    {
        return "CMConverter project files";
    }
    
    
}
