/*
 * Holds one layer node of a tree: its id, name, folder path, flags and scale-ranged legends, plus
 * an optional list of child nodes. load reads these fields from a DOM Layer element, and save
 * writes the same attributes and Legend children through an XmlSerializer, so the two must stay in
 * step. getLegend picks the legend whose scale range covers a given scale, and copy and clone
 * duplicate a node.
 */
package com.lanveria.gis.dataconvert.grm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class GeoLayer {
	/**
	 * Set by load when parsing fails; it is static, so it holds only the most recent message
	 * across all layers.
	 */
	public static String LastError = "";

	public int ID = 0;
	public String Name = "";
	public String Path = "";
	public boolean Enable = true;
	public boolean Visible = true;
	/**
	 * Stays null until a child is added or copied in; the child getters treat null as having no
	 * children.
	 */
	private ArrayList<GeoLayer> m_child = null;
	public ArrayList<GeoLegend> Legends = new ArrayList<GeoLegend>();

	public void copy(GeoLayer src){
		ID = src.ID;
		Name = src.Name;
		Path = src.Path;
		Enable = src.Enable;
		Visible = src.Visible;
		Legends.clear();
		// Legends are cloned one by one, but the child list is refilled with the same child
		// objects, so the copy and the source share their subtrees.
		for(GeoLegend legend : src.Legends) Legends.add(legend.clone());
		if(src.m_child == null) m_child = null;
		else{
			if(m_child == null) m_child = new ArrayList<GeoLayer>();
			m_child.clear();
			m_child.addAll(src.m_child);
		}
	}
	@Override
	public GeoLayer clone(){
		GeoLayer clone = new GeoLayer();
		clone.copy(this);
		return clone;
	}
	public void addChild(GeoLayer child){
		if(m_child == null) m_child = new ArrayList<GeoLayer>();
		m_child.add(child);
	}
	public int getChildCount(){ return (m_child != null ? m_child.size() : 0); }
	public GeoLayer getChildByIndex(int index){
		return (m_child != null ? m_child.get(index) : null);
	}
	public GeoLayer getChildByName(String name){
		if(m_child != null)
			for(GeoLayer child : m_child){
				if(child.Name.equals(name)) return child;
			}
		return null;
	}
	public GeoLegend getLegendByIndex(int index){
		return (Legends != null && Legends.size() > index ? Legends.get(index) : null);
	}
	/**
	 * A zero bound means no limit on that side, and otherwise the range is MaxScale < scale <=
	 * MinScale. Example: MaxScale 1000 and MinScale 5000 match scale 2500 but not 1000 or 6000.
	 * The first legend in list order that fits is returned, or null if none does.
	 */
	public GeoLegend getLegend(double scale){
		if(Legends != null)
			for(GeoLegend legend : Legends){
				if((legend.MaxScale == 0 && legend.MinScale == 0) ||
					(legend.MaxScale == 0 && scale <= legend.MinScale) ||
					(legend.MaxScale != 0 && legend.MaxScale < scale && legend.MinScale == 0) ||
					(legend.MaxScale != 0 && legend.MaxScale < scale && scale <= legend.MinScale))
					return legend;
			}
		return null;
	}

	public void load(Node node){
		try{
			NamedNodeMap attrs = node.getAttributes();

			ID = Integer.parseInt(attrs.getNamedItem("id").getNodeValue());
			Name = attrs.getNamedItem("name").getNodeValue();
			Enable = Boolean.parseBoolean(attrs.getNamedItem("enable").getNodeValue());
			Visible = Boolean.parseBoolean(attrs.getNamedItem("visible").getNodeValue());
			Path = attrs.getNamedItem("path").getNodeValue();
			Legends.clear();
			NodeList nodes = node.getChildNodes();
			for(int n = 0; n < nodes.getLength(); n++){
				Node child = nodes.item(n);
				if(child.getNodeName().equalsIgnoreCase("Legend")){
					GeoLegend legend = new GeoLegend();
					legend.load(child);
					Legends.add(legend);
				}
			}
		}
		catch(Exception ex){
			// A missing attribute or a bad number lands here; the layer is reset to empty values
			// with Enable false, and the message is kept in LastError.
			ID = 0;
			Name = "";
			Enable = false;
			Visible = true;
			Path = "";
			Legends.clear();
			LastError = ex.toString();
		}
	}
	public void save(XmlSerializer w) throws IOException{
		w.startTag(null, "Layer");
		w.attribute(null, "id", Integer.toString(ID));
		w.attribute(null, "name", Name);
		w.attribute(null, "enable", Boolean.toString(Enable));
		w.attribute(null, "visible", Boolean.toString(Visible));
		w.attribute(null, "path", Path);
		for(GeoLegend legend : Legends) legend.save(w);
		w.endTag(null, "Layer");
	}
}
