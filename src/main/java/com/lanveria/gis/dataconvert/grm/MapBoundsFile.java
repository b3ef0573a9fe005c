/*
 * Keeps an XML index of map files and their four-value bounds, so bounds need not be recomputed
 * while a map file is unchanged. Open reads the index into the MapBounds list and the BoundsHash
 * lookup, add inserts or refreshes entries, and save writes the list back to FileName. isRecent
 * compares each stored timestamp with the file on disk to tell whether the index still holds.
 * Entries are written by file name only and rebuilt against the index's folder when read.
 */
package com.lanveria.gis.dataconvert.grm;

import android.util.Xml;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class MapBoundsFile {
	
	/**
	 * Name of the index file that the folder-based constructor looks for beside the map files.
	 */
	private final String ctDefaultFileName = "MapBoundsIndex.xml";
	
	/**
	 * One index entry: the map file path, its bounds and the modification time the bounds were
	 * taken at.
	 */
	public class MapBoundsInfo
	{
		public String FileName;
		public double[] Bounds;
		public long LastModifiedTime; 
		
		public MapBoundsInfo()
		{
			FileName = "";
			Bounds = null;
			LastModifiedTime = 0;
		}
		/**
		 * Stores the file's current modification time, so the entry counts as recent until the
		 * file changes again.
		 */
		public MapBoundsInfo(String fileName, double[] bounds)
		{
			FileName = fileName;
			Bounds = bounds.clone();
			
			File file = new File(fileName);
			LastModifiedTime = file.lastModified();
		}

		public MapBoundsInfo(String fileName, double[] bounds, long lastModifiedTime)
		{
			FileName = fileName;
			Bounds = bounds.clone();
			LastModifiedTime = lastModifiedTime;
		}

		/**
		 * File.lastModified gives 0 for a missing file, so a missing file matches only an entry
		 * stored with time 0.
		 */
		public boolean isRecent()
		{
			File file = new File(FileName);
			long lastTime = file.lastModified();
			return (lastTime == LastModifiedTime);
		}
	}

	public String FileName = "";
	public ArrayList<MapBoundsInfo> MapBounds = new ArrayList<MapBoundsInfo>();
	/**
	 * Maps a file path to its position in MapBounds; it must be cleared and filled together with
	 * that list or lookups return the wrong entry.
	 */
	private HashMap<String, Integer> BoundsHash = new HashMap<String, Integer>();
	
	/**
	 * Checks without parsing: true as soon as any line, trimmed, starts with "<MapBounds".
	 */
	public static boolean isMapBoundsFile(String fileName)
	{
		boolean ret = false;

		File boundsFile  = new File(fileName);
		if(!boundsFile.exists()) return ret;
		
		BufferedReader in = null;
		try
		{
			in = new BufferedReader(new FileReader(boundsFile));
			String text = "";
			
			while(true)
			{
				text = in.readLine();
				if(text==null) break;
				
				if(text.trim().startsWith("<MapBounds"))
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
	
	public boolean isExists()
	{
		File file = new File(FileName);
		return file.exists();
	}
	/**
	 * True for an empty index; false as soon as any entry's file has a different modification
	 * time.
	 */
	public boolean isRecent()
	{
		for(MapBoundsInfo mbi:MapBounds)
		{
			if(!mbi.isRecent())
			{
				return false;
			}
		}

		return true;
	}

	public MapBoundsInfo getBoundsInfo(String fileName)
	{
		if(BoundsHash.containsKey(fileName))
		{
			return MapBounds.get(BoundsHash.get(fileName));
		}
		return null;
	}

	/**
	 * An existing entry is updated in place, keeping its list position and hash index; otherwise
	 * the entry is appended and indexed at the last position.
	 */
	public void add(String fileName, double[] bounds)
	{
		MapBoundsInfo mbi = getBoundsInfo(fileName);
		if(mbi!=null)
		{
			mbi.Bounds = bounds.clone();
			
			File file = new File(fileName);
			mbi.LastModifiedTime = file.lastModified();
		}
		else
		{
			MapBounds.add(new MapBoundsInfo(fileName, bounds));
			if(!BoundsHash.containsKey(fileName))
			{
				BoundsHash.put(fileName, MapBounds.size()-1);
			}
		}
	}
	
	
	public MapBoundsFile()
	{
	}
	/**
	 * A folder gives the index inside it and a file gives the index beside it; for any other path
	 * nothing is opened and FileName stays empty.
	 */
	public MapBoundsFile(String rootFolderPath)
	{
		File f = new File(rootFolderPath);
		if(f.isDirectory())
		{
			Open(rootFolderPath + "/" + ctDefaultFileName);
		}
		else if(f.isFile())
		{
			Open(f.getParent() + "/" + ctDefaultFileName);
		}
	}

	public void close()
	{
		FileName = "";
		MapBounds.clear();
		BoundsHash.clear();
	}

	/**
	 * Clears the index and sets FileName before the existence check, so a missing or unreadable
	 * index still leaves the path that save will write to.
	 */
	public boolean Open(String boundsFileName)
	{
		close();
		FileName = boundsFileName;

		File boundsFile  = new File(boundsFileName);
		if(!boundsFile.exists()) return false;

		boolean ret = false;
		DocumentBuilder db = null;

		//xmlファイルのDOMツリーを作成する
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try
		{
			db = dbf.newDocumentBuilder();
			Document doc = db.parse(boundsFile);

			NodeList projects = doc.getElementsByTagName("Map");
			if(projects.getLength()<=0)
			{
				return false;
			}
			
			String rootFolder = boundsFile.getParent();
			String mpName = "";
			double[] bounds = new double[4];
			long lastTime = 0;
			
			MapBounds.clear();
			BoundsHash.clear();
			// getElementsByTagName finds Map elements at any depth, not only under the root.
			for(int nMap=0;nMap < projects.getLength();nMap++)
			{
				Node mapInfo = projects.item(nMap);
				if(mapInfo.getNodeName().equalsIgnoreCase("Map"))
				{
					if(mapInfo.hasAttributes()==false) continue;

					int attrCount = 0;
					NamedNodeMap attr = mapInfo.getAttributes();
					Node attrItem;
					String attrName = "";
					String buff = "";
					for(int n = 0; n < attr.getLength(); n++)
					{
						attrItem = attr.item(n);
						attrName = attrItem.getNodeName();
						if("name".equals(attrName))
						{
							mpName = attrItem.getNodeValue();
							attrCount++;
						}
						else if("bounds".equals(attrName))
						{
							try
							{
								buff = attrItem.getNodeValue();
								// Fewer than four values leave the rest of the shared array from
								// the previous Map; more than four throw inside the try, so the
								// bounds are not counted and the entry is dropped.
								String[] tk = buff.split(",");
								for(int i=0; i<tk.length; i++)
								{
									bounds[i] = Double.parseDouble(tk[i]);
								}
								attrCount++;
							}
							catch(Exception ex1)
							{
							}
						}
						else if("modified".equals(attrName))
						{
							try
							{
								buff = attrItem.getNodeValue();
								lastTime = Long.parseLong(buff);
								attrCount++;
							}
							catch(Exception ex1)
							{
							}
						}
					}
					// The three counted attributes (name, bounds, modified) each appear once per
					// element, so 3 means all three parsed.
					if(attrCount==3)
					{
						String fileName = rootFolder + "/" + mpName;
						MapBounds.add(new MapBoundsInfo(fileName, bounds,lastTime));
						// When a name repeats, lookups keep the first entry; later copies stay in
						// the list only.
						if(!BoundsHash.containsKey(fileName))
						{
							BoundsHash.put(fileName, MapBounds.size()-1);
						}
					}
				}
			}
			ret = true;
		}
		catch(Exception ex)
		{
			ret = false;
		}
		
		return ret;
	}

	/**
	 * Writes every entry whose map file still exists; bounds must hold at least four values or the
	 * write fails and returns false.
	 */
	public boolean save()
	{
		boolean ret;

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

			final String name = "MapBounds";
			sr.startTag(null, name);

			for(MapBoundsInfo mbi:MapBounds)
			{
				File f = new File(mbi.FileName);
				if(!f.exists()) continue;
				
				sr.startTag(null, "Map");
				// Only the file name is stored; Open joins it to the index's own folder.
				sr.attribute(null, "name", f.getName());
				// fixed locale so the comma-separated values can be parsed back
				sr.attribute(null, "bounds", String.format(Locale.US, "%f,%f,%f,%f", mbi.Bounds[0], mbi.Bounds[1], mbi.Bounds[2], mbi.Bounds[3]));
				sr.attribute(null, "modified", Long.toString(mbi.LastModifiedTime));
				sr.endTag(null, "Map");
			}
			sr.endTag(null, name);
			sr.endDocument();
			sr.flush();
			
			fOut.close();

			ret = true;
		}
		catch( Exception ex)
		{
			try { fOut.close(); } catch (IOException e) { }
			ret = false;
		}

		return ret;
	}

}
