/*
 * Reads and writes the map information sidecar for a map file. The sidecar is an XML document
 * whose MapFile root carries name, encoding, intention and coordinate attributes, plus optional
 * HomeView, Legend and AttrLegends children. Its path is the map path with ".gi4" removed and
 * ".gmi.xml" appended, so "city.gi4" maps to "city.gmi.xml". The constructor fills the public
 * fields from that file and keeps the defaults for anything absent or unreadable; save writes the
 * fields back and registers the written path with ContentsRegister.
 */
package com.lanveria.gis.dataconvert.grm;

import android.content.Context;
import android.util.Xml;

import com.lanveria.gis.Units;
import com.lanveria.gis.coordinate.GeoCoord;
import com.lanveria.gis.coordinate.GeoCoordTypes;
import com.lanveria.gis.mapview.ViewArea;
import com.lanveria.gis.utils.ContentsRegister;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class GmiFile {
	private static final String ctGmiExt = ".gmi.xml";
	public static final String IntentionGpsTargetPlace = "GpsTargetPlace";

	public String MapName = "";
	public String Encoding = "utf-8";
	public String Intention = "";
	public GeoCoord MapCoord = new GeoCoord(GeoCoordTypes.WorldJGD2000, Units.Second);
	public ViewArea HomeView = null;
	
	public GeoLegend Legend = null;
	public ArrayList<GeoLegend> AttrLegends = new ArrayList<GeoLegend>();

	/**
	 * Every exception is swallowed, so a missing or broken file leaves the default field values
	 * instead of raising an error.
	 */
	public GmiFile(String mapFile){
		File gmiFile = new File(mapFile.replace(".gi4", "") + ctGmiExt);
		if(gmiFile.exists() == false) return;
		try{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(gmiFile);
			doc.getDocumentElement().normalize();
			NodeList nodes = doc.getElementsByTagName("MapFile");
			if(nodes.getLength() > 0){
				Node node = nodes.item(0);
				NamedNodeMap attrs = node.getAttributes();
				if(attrs.getNamedItem("name") != null)
					MapName = attrs.getNamedItem("name").getNodeValue();
				if(attrs.getNamedItem("encoding") != null)
					Encoding = attrs.getNamedItem("encoding").getNodeValue();
				if(attrs.getNamedItem("intention") != null)
					Intention = attrs.getNamedItem("intention").getNodeValue();
				if(attrs.getNamedItem("coordinate") != null)
					MapCoord = GeoCoord.fromString(attrs.getNamedItem("coordinate").getNodeValue());
				// This is read after "coordinate", so "coord" wins when both are present, and
				// "unit" then overrides the unit of whichever one was parsed.
				if(attrs.getNamedItem("coord") != null)
					MapCoord = GeoCoord.fromString(attrs.getNamedItem("coord").getNodeValue());
				if(attrs.getNamedItem("unit") != null)
					MapCoord.CoordUnit = Units.parseUnits(attrs.getNamedItem("unit").getNodeValue());

				NodeList childNodes = node.getChildNodes();
				for(int n = 0; n < childNodes.getLength(); n++){
					node = childNodes.item(n);
					String tag = node.getNodeName().toLowerCase();
					if(tag.equals("homeview")){
						// Each child is parsed in its own try block, so a HomeView missing x, y or
						// scale leaves HomeView null without stopping the other children.
						try{
							attrs = node.getAttributes();
							ViewArea view = new ViewArea();
							view.X = Double.parseDouble(attrs.getNamedItem("x").getNodeValue());
							view.Y = Double.parseDouble(attrs.getNamedItem("y").getNodeValue());
							view.Scale = Double.parseDouble(attrs.getNamedItem("scale").getNodeValue());
							HomeView = view;
						}catch(Exception ex){
						}
					}
					else if(tag.equals("legend")){
						try{
							// Legend is assigned before load runs, so if load throws, the field
							// still holds the new, partly filled object.
							Legend = new GeoLegend();
							Legend.load(node);
						}catch(Exception ex){
						}
					}
					else if(tag.equals("attrlegends")){
						NodeList nds = node.getChildNodes();
						for(int m = 0; m < nds.getLength(); m++){
							// A bad Legend inside AttrLegends is skipped, and the remaining
							// legends are still read.
							try{
								Node nd = nds.item(m);
								if(nd.getNodeName().toLowerCase().equals("legend")){
									GeoLegend legend = new GeoLegend();
									legend.load(nd);
									AttrLegends.add(legend);
								}
							}catch(Exception ex){
							}
						}
					}
				}
			}
		}catch(Exception ex){
		}
	}
	
	public static boolean isExistGmiFile(String mapFile){
		File gmiFile = new File(mapFile.replace(".gi4", "") + ctGmiExt);
		if(gmiFile.exists()) return true;
		return false;
	}
	public static void deleteGmiFile(String mapFile){
		File gmiFile = new File(mapFile.replace(".gi4", "") + ctGmiExt);
		if(gmiFile.exists()) gmiFile.delete();
	}
	
	public boolean save(Context context, String mapFile){
		File gmiFile = new File(mapFile.replace(".gi4", "") + ctGmiExt);
		FileOutputStream fs = null;
		try{
			gmiFile.createNewFile();
			fs = new FileOutputStream(gmiFile);
		}
		catch(IOException e){
			return false;
		}
		XmlSerializer sr = Xml.newSerializer();
		try{
			sr.setOutput(fs, "UTF-8");
			sr.startDocument(null, Boolean.valueOf(true));
			sr.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			String rootTag = "MapFile";
			sr.startTag(null, rootTag);
			sr.attribute(null, "name", MapName);
			if(Intention != ""){
				sr.attribute(null, "intention", Intention);
			}
			// encoding is written only when it differs from the utf-8 default. The coordinate is
			// always written under the name "coordinate", and no separate unit attribute is
			// written.
			if(!Encoding.equals("utf-8")){
				sr.attribute(null, "encoding", Encoding);
			}
			sr.attribute(null, "coordinate", MapCoord.toFileSaveString());
			if(HomeView != null){
				sr.startTag(null, "HomeView");
				sr.attribute(null, "x", Double.toString(HomeView.X));
				sr.attribute(null, "y", Double.toString(HomeView.Y));
				sr.attribute(null, "scale", Double.toString(HomeView.Scale));
				sr.endTag(null, "HomeView");
			}
			// A legend whose type is Non is left out of the file.
			if(Legend != null && Legend.LegendType != GeoObjTypes.Non) Legend.save(sr);
			if(AttrLegends.size() > 0){
				sr.startTag(null, "AttrLegends");
				for(GeoLegend legend : AttrLegends) legend.save(sr);
				sr.endTag(null, "AttrLegends");
			}
			sr.endTag(null, rootTag);
			sr.endDocument();
			sr.flush();
			fs.close();
			// This is reached only after the file has been written and closed; any failure before
			// this point returns false instead.
			ContentsRegister.putFile(context, mapFile.replace(".gi4", "") + ctGmiExt);
			return true;
		}
		catch(Exception ex){
			try{ fs.close(); }catch(IOException e){ }
			return false;
		}
	}
}
