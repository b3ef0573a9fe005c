/*
 * Keeps a set of layers keyed by id, a draw order list, and a tree rooted at Root whose folder
 * nodes come from each layer's slash-separated Path. load parses every Layer element of an XML
 * file, fills the map and DrawOrders in file order, then hangs each layer under its folder nodes;
 * addLayer does the same for one layer at a time. save writes the layers back in DrawOrders order
 * under a GeofficeLayers root. load and save return false on failure and leave the message in the
 * shared LastError.
 */
package com.lanveria.gis.dataconvert.grm;

import android.util.Xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class GeoLayers {
	public static String LastError = "";

	public GeoLayer Root = new GeoLayer();
	public String FilePath = "";
	private Map<Integer, GeoLayer> m_layers = new HashMap<Integer, GeoLayer>();
	/**
	 * Layer ids in drawing order; save writes the layers in this order.
	 */
	public ArrayList<Integer> DrawOrders = new ArrayList<Integer>();
	/**
	 * Highest layer id seen so far; addLayer and load only ever raise it.
	 */
	public int MaxLayerID = 0;
	public String SymbolRootPath = "";

	public String getName(){ return Root.Name; }
	public int getLayerCount(){ return (m_layers != null ? m_layers.size() : 0); }
	public ArrayList<Integer> getLayerIDs(){
		ArrayList<Integer> list = new ArrayList<Integer>();
		Set<Integer> keys = m_layers.keySet();
		Iterator<Integer> it = keys.iterator();
		while(it.hasNext()){
			Integer key = it.next();
			list.add(key);
		}
		return list;
	}
	public GeoLayer getLayer(int layerID){
		if(m_layers == null || m_layers.containsKey(layerID) == false) return null;
		return m_layers.get(layerID);
	}
	/**
	 * A linear search over the map; if two layers share a name, whichever the map yields first is
	 * returned.
	 */
	public GeoLayer getLayer(String layerName){
		Set<Integer> keys = m_layers.keySet();
		Iterator<Integer> it = keys.iterator();
		GeoLayer layer = null;
		while(it.hasNext()){
			layer = m_layers.get(it.next());
			if(layer.Name.equals(layerName) == true) return layer;
		}
		return null;
	}
	public int addLayer(GeoLayer layer){
		// Path "roads/main" reuses or creates folder node roads under Root and folder node main
		// under it, then adds the layer below main; an empty segment ends the walk early. The map
		// entry for the id is replaced if one exists, and the id is appended to DrawOrders only if
		// it is not already there.
		String[] tokens = layer.Path.split("/");
		GeoLayer curr = Root, child;
		for(String name : tokens){
			if(name == null || name.equals("")) break;
			child = curr.getChildByName(name);
			if(child == null){
				child = new GeoLayer();
				child.Name = name;
				curr.addChild(child);
			}
			curr = curr.getChildByName(name);
		}
		curr.addChild(layer);
		m_layers.put(layer.ID, layer);
		boolean exist = false;
		for(int n = 0; n < DrawOrders.size(); n++){
			if(DrawOrders.get(n) == layer.ID){
				exist = true;
				break;
			}
		}
		if(exist == false) DrawOrders.add(layer.ID);
		if(layer.ID > MaxLayerID) MaxLayerID = layer.ID;
		return layer.ID;
	}
	public int addLayer(int layerID){
		GeoLayer layer = new GeoLayer();
		layer.ID = layerID;
		layer.Name = Integer.toString(layerID);
		GeoLegend legend = new GeoLegend();
		// A layer made from a bare id gets a single legend of type Lin.
		legend.LegendType = GeoObjTypes.Lin;
		layer.Legends.add(legend);
		return addLayer(layer);
	}

	public boolean load(String fileName){
		try{
			File file = new File(fileName);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(file);
			doc.getDocumentElement().normalize();

			NodeList nodes = doc.getElementsByTagName("Layer");
			m_layers.clear();
			DrawOrders.clear();
			Root = new GeoLayer();
			for(int n = 0; n < nodes.getLength(); n++){
				Node node = nodes.item(n);
				GeoLayer layer = new GeoLayer();
				layer.load(node);
				m_layers.put(layer.ID, layer);
				DrawOrders.add(layer.ID);
				if(layer.ID > MaxLayerID) MaxLayerID = layer.ID;
			}
			// The tree is built only after all layers are in the map, so children under a folder
			// follow the map's key order rather than file order.
			GeoLayer curr, child, layer;
			Set<Integer> keys = m_layers.keySet();
			Iterator<Integer> it = keys.iterator();
			while(it.hasNext()){
				layer = m_layers.get(it.next());
				String[] tokens = layer.Path.split("/");
				curr = Root;
				for(String name : tokens){
					if(name == null || name.equals("")) break;
					child = curr.getChildByName(name);
					if(child == null){
						child = new GeoLayer();
						child.Name = name;
						curr.addChild(child);
					}
					curr = curr.getChildByName(name);
				}
				curr.addChild(layer);
			}
			return true;
		}
		catch(Exception ex){
			LastError = ex.toString();
		}
		return false;
	}
	public boolean save(String fileName){
		File xmlFile = new File(fileName);
		FileOutputStream fs = null;
		try{
			// createNewFile does nothing for an existing file; the stream opened next truncates it
			// before writing.
			xmlFile.createNewFile();
			fs = new FileOutputStream(xmlFile);
		}
		catch(IOException e){
			LastError = "fail to create file.";
			return false;
		}
		XmlSerializer sr = Xml.newSerializer();
		try{
			sr.setOutput(fs, "UTF-8");
			sr.startDocument(null, Boolean.valueOf(true));
			sr.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			sr.startTag(null, "GeofficeLayers");
			sr.attribute(null, "version", "1.0");

			GeoLayer layer;
			for(Integer id : DrawOrders){
				layer = m_layers.get(id.intValue());
				layer.save(sr);
			}
			sr.endTag(null, "GeofficeLayers");
			sr.endDocument();
			sr.flush();
			fs.close();
			return true;
		}
		catch(Exception ex){
			LastError = ex.toString();
			try{ fs.close(); }catch(IOException e){ }
		}
		return false;
	}
}
