/*
 * Filters a Swing file chooser so it shows directories, allowing navigation, and files whose path
 * ends in a .gm6 extension in any letter case; a null file is rejected.
 */
package mellanex;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class GM6FileFilter extends FileFilter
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
            if(ext.equalsIgnoreCase("gm6")==true)
                return true;
            
        return false;
    }
    
    public String getDescription()
    {
        return "Game Maker 6 files";
    }
    
    
}
