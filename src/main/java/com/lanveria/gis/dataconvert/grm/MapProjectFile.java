/*
 * Reads and writes an XML map project listing map layers and an optional home view. Open parses
 * the first MapProject element into MapFiles, one MapFileInfo per Map child, resolving paths
 * against the project file's folder, and builds HomeView from x, y and scale. save writes the same
 * structure back to FileName. MapFileInfo.getFiles turns a layer's path, which may hold a
 * wildcard, into the concrete files to load.
 */
package com.lanveria.gis.dataconvert.grm;

import android.util.Xml;

import com.lanveria.gis.Units;
import com.lanveria.gis.coordinate.GeoCoord;
import com.lanveria.gis.coordinate.GeoCoordTypes;
import com.lanveria.gis.coordinate.GeoTransrator;
import com.lanveria.gis.mapview.ViewArea;
import com.lanveria.gis.utils.FilenamePatternFilter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class MapProjectFile {
	
	/**
	 * One Map layer: type, display name, path relative to RootPath, coordinate system, visibility,
	 * and every attribute not otherwise known kept in Options.
	 */
	public class MapFileInfo
	{
		public String MapType;
		public String RootPath;
		public String MapName;
		public String MapPath;
		public GeoCoord MapCoord;
		public Boolean Visible;
		public HashMap<String,String> Options;
		
		public MapFileInfo()
		{
			MapType = "";
			RootPath = "";
			MapName = "";
			MapPath = "";
			// Default coordinate system when the Map element gives none: WGS84 in seconds.
			MapCoord = new GeoCoord(GeoCoordTypes.WGS84, Units.Second);
			Visible=true;
			Options = new HashMap<String,String>();
		}
		public MapFileInfo(String mapType, String rootPath, String mapName, String mapPath, GeoCoord mapCoord)
		{
			MapType = mapType;
			MapName = mapName;
			RootPath = rootPath;
			MapPath = mapPath;
			MapCoord = new GeoCoord(GeoCoordTypes.WGS84, Units.Second);
			MapCoord.copy(mapCoord);
			Options = new HashMap<String,String>();
			Visible=true;
		}
		
		public String getFullPath()
		{
			return RootPath + "/" + MapPath;
		}

		public String[] getFiles()
		{
			int ip = MapPath.indexOf("*");
			if(ip >= 0)
			{
				String rootPath = RootPath.replace('\\', '/');
				String pattn = MapPath.replace('\\', '/');

				// A star at position 0 keeps RootPath as the folder and the whole path as the
				// pattern.
				if(ip>0) {
					if(!pattn.startsWith("/")) rootPath += "/";
					
					rootPath += pattn.substring(0, ip);
					pattn = pattn.substring(ip);
				}
				
				File folder = new File(rootPath);
				List<String> lstFN = new ArrayList<String>();
				String[] lst;
				
				if(!pattn.isEmpty()) {
					lst = folder.list(new FilenamePatternFilter(pattn));
					if(lst!=null && lst.length>0) {
						for(String fn:lst) {
							lstFN.add(fn);
						}
					}
				}
				// nothing matched: retry with the .gi4 extension appended
				if(lstFN.size() == 0) {
					lst = folder.list(new FilenamePatternFilter(pattn + ".gi4"));
					if(lst!=null && lst.length>0) {
						for(String fn:lst) {
							lstFN.add(fn);
						}
					}
				}
				if(!rootPath.endsWith("/")) rootPath += "/";
				
				List<String> lstMapFiles = new  ArrayList<String>();
				String fn;
				// Walks the matches backwards, so the result is in reverse of the folder listing,
				// and skips names ending in ".gmi.xml".
				for(ip=lstFN.size()-1; ip>=0; ip--) {
					fn = lstFN.get(ip);
					if(!fn.toLowerCase().endsWith(".gmi.xml")) {
						lstMapFiles.add(rootPath + fn);
					}
				}
				
				return lstMapFiles.toArray(new String[lstMapFiles.size()]);
			}
			// Without a star the path is returned as the single file, whether it exists or not.
			return new String[] {getFullPath()};
		}
	}
	
	public String FileName;
	public ViewArea HomeView;
	public ArrayList<MapFileInfo> MapFiles;
	
	/**
	 * Checks without parsing: true as soon as any line, trimmed, starts with "<MapProject".
	 */
	public static boolean isMapProjectFile(String fileName)
	{
		boolean ret = false;

		File prjFile = new File(fileName);
		if(!prjFile.exists()) return ret;
		
		BufferedReader in = null;
		try
		{
			in = new BufferedReader(new FileReader(prjFile));
			String text = "";
			
			while(true)
			{
				text = in.readLine();
				if(text==null) break;
				
				if(text.trim().startsWith("<MapProject"))
				{
					ret = true;
					break;
				}
			}
			
			in.close();
			in = null;
		}
	   catch(Exception ex)
	   {
	      return ret;
	   }
		finally
		{
			try
			{
				if(in!=null) in.close();
			}
			catch(IOException ex)
			{
			}
		}
		
		return ret;
	}
	
	public MapProjectFile()
	{
		FileName = "";
		HomeView = null;
		MapFiles = new ArrayList<MapFileInfo>();
	}
	/**
	 * Open's result is discarded; after a failure the project is empty with FileName "".
	 */
	public MapProjectFile(String fileName)
	{
		FileName = "";
		HomeView = null;
		MapFiles = new ArrayList<MapFileInfo>();
		
		Open(fileName);
	}
	
	/**
	 * Returns the name of the folder that holds the project file, not the file's own name.
	 */
	public String getProjectName()
	{
		File f =new File(FileName);
		f = new File(f.getParent());
		return f.getName();
	}

	/**
	 * Previous content is kept when the file is missing, unparsable or lacks MapProject; FileName,
	 * MapFiles and HomeView change only after the root element is found.
	 */
	public boolean Open(String prjPath)
	{
		boolean ret = false;
		DocumentBuilder db = null;

		File prjFile = new File(prjPath);
		if(!prjFile.exists()) return ret;
		
		//xmlファイルのDOMツリーを作成する
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try
		{
			db = dbf.newDocumentBuilder();
			Document doc = db.parse(prjFile);

			NodeList projects = doc.getElementsByTagName("MapProject");
			if(projects.getLength()<=0)
			{
				return false;
			}
			
			// Only the first MapProject element is read, and only its direct children.
			Node project = projects.item(0);
			MapFileInfo mapInfo;
			Node child;
			NamedNodeMap attr;
			Node attrItem;
			String attrName;
			
			// prj file
			FileName = prjPath;
			
			// project dir
			String rootFolder = prjFile.getParent();

			// map list
			MapFiles.clear();
			HomeView = null;
			
			// An empty MapProject is a valid project with no layers and no home view.
			if(project.hasChildNodes()==false) return true;
			NodeList childList = project.getChildNodes();
			for(int n = 0; n<childList.getLength(); n++)
			{
				child = childList.item(n);
				if(child.getNodeName().equalsIgnoreCase("Map"))
				{
					if(child.hasAttributes()==false) continue;
					mapInfo = new MapFileInfo();

					// root path
					mapInfo.RootPath = rootFolder;

					attr = child.getAttributes();
					for(int nAttr = 0; nAttr < attr.getLength(); nAttr++)
					{
						attrItem = attr.item(nAttr);
						attrName = attrItem.getNodeName();
						if("name".equals(attrName))
						{
							mapInfo.MapName = attrItem.getNodeValue();
						}
						else if("path".equals(attrName))
						{
							mapInfo.MapPath = attrItem.getNodeValue();
						}
						else if("type".equals(attrName))
						{
							mapInfo.MapType = attrItem.getNodeValue();
						}
						else if("coordinate".equals(attrName))
						{
							// "coordinate" and "coord" are read the same way; whichever comes
							// later replaces MapCoord.
							mapInfo.MapCoord = GeoCoord.fromString(attrItem.getNodeValue());
						}
						else if("coord".equals(attrName))
						{
							mapInfo.MapCoord = GeoCoord.fromString(attrItem.getNodeValue());
						}
						else if("unit".equals(attrName))
						{
							// Changes the unit of the current MapCoord, so a coordinate attribute
							// handled after it replaces the object and the unit with it.
							mapInfo.MapCoord.CoordUnit = Units.parseUnits(attrItem.getNodeValue());
						}
						else if("visible".equals(attrName))
						{
							mapInfo.Visible = Boolean.parseBoolean(attrItem.getNodeValue());
						}
						else
						{
							// Unknown attributes are kept here and written back by save, so they
							// survive a load and save.
							mapInfo.Options.put(attrName, attrItem.getNodeValue());
						}
						
					}

					MapFiles.add(mapInfo);
				}
				else if(child.getNodeName().equalsIgnoreCase("HomeView"))
				{
					if(child.hasAttributes()==false) continue;
					
					// NaN marks a value that is missing or not a number; a home view is built only
					// when x, y and scale all parse.
					double x=Double.NaN, y=Double.NaN, scale=Double.NaN;
					attr = child.getAttributes();
					GeoCoord mapCoord = null;
					
					for(int nAttr = 0; nAttr < attr.getLength(); nAttr++)
					{
						attrItem = attr.item(nAttr);
						attrName = attrItem.getNodeName();
						try
						{
							if("x".equals(attrName))
							{
								x = Double.parseDouble(attrItem.getNodeValue());
							}
							else if("y".equals(attrName))
							{
								y = Double.parseDouble(attrItem.getNodeValue());
							}
							else if("scale".equals(attrName))
							{
								scale = Double.parseDouble(attrItem.getNodeValue());
							}
							else if("coordinate".equals(attrName))
							{
								mapCoord = GeoCoord.fromString(attrItem.getNodeValue());
							}
						}
						catch(Exception ex1)
						{
						}
						
					}
					
					// HomeView
					if(!Double.isNaN(x) && !Double.isNaN(y) && !Double.isNaN(scale))
					{
						// A given coordinate system converts x and y into WorldJGD2000 seconds, so
						// HomeView always holds that system; without one the values are taken as
						// they stand.
						if(mapCoord!=null) {
							GeoTransrator tr = new GeoTransrator(mapCoord, new GeoCoord(GeoCoordTypes.WorldJGD2000, Units.Second));
							double[] xy = new double[] {x,y};
							tr.setAxisSwap(mapCoord.isAxisSwap());
							tr.convert(xy);
							x = xy[0];
							y = xy[1];
						}
						
						HomeView = new ViewArea();
						HomeView.X = x;
						HomeView.Y = y;
						HomeView.Scale = scale;
					}
				}
			}
			ret = true;
		}
		catch(Exception ex)
		{
		}
		
		return ret;
	}
	
	/**
	 * Overwrites FileName with the current layers; HomeView is written without a coordinate
	 * system, so the values are read back as WorldJGD2000 seconds.
	 */
	public boolean save()
	{
		boolean ret = true;

		File xmlFile = new File(FileName);
		FileOutputStream fOut = null; 

		try {
			xmlFile.createNewFile();
			fOut = new FileOutputStream(xmlFile);
		} catch (IOException e) {
			return false;
		}

		XmlSerializer sr = Xml.newSerializer();
		try
		{
			sr.setOutput(fOut, "UTF-8");

			sr.startDocument(null, Boolean.valueOf(true));
			sr.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

			// MapProject Tag
			final String name = "MapProject";
			sr.startTag(null, name);
			
			// HomeView
			if(HomeView!=null) {
				sr.startTag(null, "HomeView");
				sr.attribute(null, "x", Double.toString(HomeView.X));
				sr.attribute(null, "y", Double.toString(HomeView.Y));
				sr.attribute(null, "scale", Double.toString(HomeView.Scale));
				sr.endTag(null, "HomeView");
			}
			
			// MapInfo
			for(MapFileInfo mapInfo:MapFiles)
			{
				sr.startTag(null, "Map");
				sr.attribute(null, "type", mapInfo.MapType);
				sr.attribute(null, "name", mapInfo.MapName);
				sr.attribute(null, "path", mapInfo.MapPath);
				// Both read names for the coordinate system are written back under "coordinate"
				// only.
				sr.attribute(null, "coordinate", mapInfo.MapCoord.toFileSaveString());
				sr.attribute(null, "visible", Boolean.toString(mapInfo.Visible));
				// Each Options entry becomes an attribute of the Map element next to the fixed
				// ones.
				for(String option : mapInfo.Options.keySet()) sr.attribute(null, option, mapInfo.Options.get(option));

				sr.endTag(null, "Map");
			}
			
			sr.endTag(null, name);
			sr.endDocument();
			sr.flush();
			
			fOut.close();
		}
		catch( Exception ex)
		{
			try { fOut.close(); } catch (IOException e) { }
			ret = false;
		}

		return ret;
	}

}
