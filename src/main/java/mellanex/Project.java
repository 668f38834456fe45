/*
 * Holds the settings of one conversion project, seven strings plus a build flag, and stores them
 * in a plain text file. saveToFile writes the seven strings one per line in a fixed order, and
 * readFromFile reads seven lines back in that order into the fields. Both report success as a
 * boolean instead of throwing an IOException. Setters ignore null, so after construction only the
 * name passed to the constructor can be null.
 */
package mellanex;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class Project {
    private String name;
    private String projectDir;
    private String gmfilePath;
    private String vendor;
    private String midletName;
    private String midletIconPath;
    private String projectFilename;
    public boolean sucessBuild;

    public Project(String n)
    {
        name = n;
        projectDir = "";
        gmfilePath = "";
        // Defaults that stay in place until a setter or readFromFile replaces them.
        vendor = "Game Maker Converter Version 2.0.1";
        midletName = "newMidlet";
        midletIconPath = "";
        projectFilename = "project.gpjt";
        sucessBuild = false;
    }

    public String getName()
    {
        return name;
    }

    public String getProjectDir()
    {
        return projectDir;
    }

    public String getGmfilePath()
    {
        return gmfilePath;
    }

    public String getVendor()
    {
        return vendor;
    }

    public String getMidletName()
    {
        return midletName;
    }

    public String getMidletIconPath()
    {
        return midletIconPath;
    }

    public String getProjectFilename()
    {
        return projectFilename;
    }

    /**
     * Each setter here ignores a null argument and keeps the current value.
     */
    public void setName(String n_name)
    {
        if(n_name != null)
            name = n_name;

    }

    public void setProjectDir(String pDir)
    {
        if(pDir != null)
            projectDir = pDir;

    }

    public void setGmfilePath(String gPath)
    {
        if(gPath != null)
            gmfilePath = gPath;

    }

    public void setVendor(String v)
    {
        if(v != null)
            vendor = v;

    }

    public void setMidletName(String mName)
    {
        if(mName != null)
            midletName = mName;

    }

    public void setMidletIconPath(String mPath)
    {
        if(mPath != null)
            midletIconPath = mPath;

    }

    public void setProjectFileName(String pFname)
    {
        if(pFname != null)
            projectFilename = pFname;

    }

    /**
     * Writes the project settings, one per line, to
     * projectDir/projectFilename.gpjt.
     */
    public boolean saveToFile()
    {
        // Appends .gpjt to projectFilename; for example, projectDir "/work" and projectFilename
        // "game" give "/work/game.gpjt" where the separator is "/".
        String fname = projectDir+File.separator+projectFilename+".gpjt";
        
        BufferedWriter writer = null;
        try {
            // FileWriter truncates an existing file, so a save replaces its whole previous
            // contents.
            writer = new BufferedWriter(new FileWriter(new File(fname)));
            
            // This line order is the file format: projectFilename, name, projectDir, gmfilePath,
            // vendor, midletName, midletIconPath. A value containing a line break would shift
            // every later line when read back.
            writer.write(projectFilename);
            writer.newLine();
            writer.write(name);
            writer.newLine();
            writer.write(projectDir);
            writer.newLine();
            writer.write(gmfilePath);
            writer.newLine();
            writer.write(vendor);
            writer.newLine();
            writer.write(midletName);
            writer.newLine();
            writer.write(midletIconPath);
            writer.newLine();
            writer.close();
            return true;
        } catch (IOException ex) {
            // Closes the writer if it was opened, ignoring a second failure, so the caller only
            // sees false.
            try {
                if(writer != null)
                    writer.close();
            } catch (IOException closeEx) {
            }
            return false;
        }
        
    }

    /**
     * Reads the project settings in the order written by saveToFile.
     */
    public boolean readFromFile(String filename)
    {
        BufferedReader reader = null;
        try {
            // Each line is stored in its field as soon as it is read, so a file that ends early
            // returns false with earlier fields already replaced; a three-line file, for example,
            // changes projectFilename, name and projectDir only.
            reader = new BufferedReader(new FileReader(new File(filename)));
            String str;
            
            if((str = reader.readLine()) == null)
            {
                reader.close();
                return false;
            }
            // The base name is read back as written, without .gpjt, so a later saveToFile appends
            // the extension to the same base.
            projectFilename = str;
            
            if((str = reader.readLine()) == null)
            {
                reader.close();
                return false;
            }
            name = str;
            
            if((str = reader.readLine()) == null)
            {
                reader.close();
                return false;
            }
            projectDir = str;
            
            if((str = reader.readLine()) == null)
            {
                reader.close();
                return false;
            }
            gmfilePath = str;
            
            if((str = reader.readLine()) == null)
            {
                reader.close();
                return false;
            }
            vendor =str;
            
            if((str = reader.readLine()) == null)
            {
                reader.close();
                return false;
            }
            midletName = str;
            
            // Only seven lines are read; anything after the seventh is ignored.
            if((str = reader.readLine()) == null)
            {
                reader.close();
                return false;
            }
            else
                midletIconPath = str;
            reader.close();
            return true;
            
        } catch (IOException ex)
        {
            // An I/O error after opening closes the reader and returns false; fields read before
            // the error keep their new values.
            try {
                if(reader != null)
                    reader.close();
            } catch (IOException closeEx) {
            }
            return false;
        }

        
    }
    
    
}
