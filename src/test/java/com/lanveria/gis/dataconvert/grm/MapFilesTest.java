/*
 * Round-trips the map description files through save and reload under Robolectric, which supplies
 * the Android Context that saves take and the Paint used for brushes. GmiFile keeps one map's
 * legend in a sidecar named after the shapefile path plus .gmi.xml. GeoLayers saves and loads a
 * layer list and rebuilds a folder tree from each layer's Path. MapProjectFile reads map entries
 * whose path may be a wildcard, and MapBoundsFile caches bounds for each file of a folder and
 * reports whether they are still current.
 */
package com.lanveria.gis.dataconvert.grm;

import static org.junit.Assert.*;

import com.lanveria.gis.Units;
import com.lanveria.gis.coordinate.GeoCoord;
import com.lanveria.gis.coordinate.GeoCoordTypes;
import com.lanveria.gis.mapview.ViewArea;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapFilesTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Places a name in the temporary folder of this test, without creating the file.
     */
    private String path(String name) {
        return new File(tmp.getRoot(), name).getPath();
    }

    /**
     * FileWriter uses the platform default charset, and the XML written through it here is ASCII
     * only.
     */
    private static void write(String file, String text) throws Exception {
        try (FileWriter w = new FileWriter(file)) {
            w.write(text);
        }
    }

    @Test
    public void legendFileRoundTrip() throws Exception {
        String shp = path("map.shp");
        GmiFile gmi = new GmiFile(shp);
        gmi.MapName = "map";
        gmi.Intention = "CheckPoint";
        gmi.Encoding = "Shift_JIS";
        gmi.MapCoord = new GeoCoord(GeoCoordTypes.Japan19W, 9, Units.m);
        gmi.HomeView = new ViewArea();
        gmi.HomeView.X = 1.5;
        gmi.HomeView.Y = 2.5;
        gmi.HomeView.Scale = 5000;
        GeoLegend pgn = new GeoLegend(GeoObjTypes.Pgn);
        // Brush color and brush alpha are separate settings, and both must survive the reload.
        pgn.setBrushColor(0xFFFF0000);
        pgn.setBrushAlpha(0.5);
        pgn.setPenWidth(3.0);
        gmi.Legend = pgn;
        GeoLegend label = new GeoLegend(GeoObjTypes.Str);
        label.Name = "AREA2";
        label.setTextSize(16.0);
        gmi.AttrLegends.add(label);
        // The sidecar appears only after save and is gone again after deleteGmiFile below.
        assertFalse(GmiFile.isExistGmiFile(shp));
        assertTrue(gmi.save(RuntimeEnvironment.getApplication(), shp));
        assertTrue(GmiFile.isExistGmiFile(shp));

        // A fresh GmiFile on the same path reads the sidecar back, so every field compared below
        // has gone through the XML.
        GmiFile back = new GmiFile(shp);
        assertEquals("map", back.MapName);
        assertEquals("CheckPoint", back.Intention);
        assertEquals("Shift_JIS", back.Encoding);
        assertEquals(GeoCoordTypes.Japan19W, back.MapCoord.CoordType);
        assertEquals(9, back.MapCoord.Zone);
        assertEquals(5000, back.HomeView.Scale, 0);
        assertEquals(GeoObjTypes.Pgn, back.Legend.LegendType);
        assertEquals(0xFFFF0000, back.Legend.getBrushColor());
        assertEquals(0.5, back.Legend.getBrushAlpha(), 0);
        assertEquals(3.0, back.Legend.getPenWidth(), 0);
        assertEquals("AREA2", back.AttrLegends.get(0).Name);
        assertEquals(16.0, back.AttrLegends.get(0).getTextSize(), 0);

        GmiFile.deleteGmiFile(shp);
        assertFalse(GmiFile.isExistGmiFile(shp));
    }

    @Test
    public void legendDefaultsAndUnknownElementsSurviveReload() throws Exception {
        String shp = path("defaults.shp");
        // Point gives no size and Brush gives no style, and Note is an element the legend does not
        // define.
        write(shp + ".gmi.xml", "<?xml version='1.0' encoding='UTF-8'?><MapFile name='d' coordinate='WGS84[degree]'>"
                + "<Legend type='Pnt'><Point color='#FFFF0000' /><Brush color='#FF00FF00' /><Note>keep me</Note></Legend></MapFile>");
        GmiFile gmi = new GmiFile(shp);
        // Missing attributes fall back to defaults: a point size of 2.0 and an empty brush style.
        assertEquals(2.0, gmi.Legend.getPointSize(), 0);
        assertEquals("", gmi.Legend.getBrushStyle());
        // An unknown child element is kept in Options under its tag name, holding its text.
        assertEquals("keep me", gmi.Legend.Options.get("Note"));

        assertTrue(gmi.save(RuntimeEnvironment.getApplication(), shp));
        GmiFile back = new GmiFile(shp);
        assertEquals(2.0, back.Legend.getPointSize(), 0);
        // Even with the empty style, createBrush still yields a brush, and the Note survives a
        // save.
        assertNotNull(back.Legend.createBrush(new android.graphics.Paint()));
        assertEquals("keep me", back.Legend.Options.get("Note"));
    }

    @Test
    public void layerListFile() throws Exception {
        GeoLayers layers = new GeoLayers();
        GeoLayer road = new GeoLayer();
        road.ID = 7;
        road.Name = "road";
        road.Path = "base/lines";
        GeoLegend near = new GeoLegend(GeoObjTypes.Lin);
        near.MinScale = 5000;
        GeoLegend far = new GeoLegend(GeoObjTypes.Pnt);
        far.MaxScale = 5000;
        road.Legends.add(near);
        road.Legends.add(far);
        layers.addLayer(road);
        GeoLayer top = new GeoLayer();
        top.ID = 3;
        top.Name = "top";
        layers.addLayer(top);
        // MaxLayerID is the largest ID added, not the last one: adding 3 after 7 leaves it at 7.
        assertEquals(7, layers.MaxLayerID);
        // A layer picks its legend by scale. Scale 2500 selects the legend with MinScale 5000, and
        // scale 10000 selects the one with MaxScale 5000.
        assertEquals(GeoObjTypes.Lin, layers.getLayer(7).getLegend(2500).LegendType);
        assertEquals(GeoObjTypes.Pnt, layers.getLayer(7).getLegend(10000).LegendType);

        String file = path("layers.xml");
        assertTrue(layers.save(file));
        GeoLayers back = new GeoLayers();
        assertTrue(back.load(file));
        assertEquals(2, back.getLayerCount());
        assertEquals(7, back.MaxLayerID);
        assertEquals("road", back.getLayer("road").Name);
        assertEquals("base/lines", back.getLayer(7).Path);
        // Reloading turns the Path base/lines into nested folder nodes with road at the bottom,
        // while top, which has no Path, hangs straight off Root.
        assertEquals("road", back.Root.getChildByName("base").getChildByName("lines").getChildByName("road").Name);
        assertNotNull(back.Root.getChildByName("top"));
        // No node with an empty name is made.
        assertNull(back.Root.getChildByName(""));
        assertEquals(2, back.getLayer(7).Legends.size());
        // Loading the same file a second time replaces the tree rather than adding to it: Root
        // still has two children, base and top.
        assertTrue(back.load(file));
        assertEquals(2, back.Root.getChildCount());
        // A missing file makes load return false instead of throwing.
        assertFalse(new GeoLayers().load(path("missing.xml")));
    }

    @Test
    public void mapProjectAndBoundsFiles() throws Exception {
        File dir = tmp.getRoot();
        // Two shapefiles plus a sidecar whose name also contains .shp, so the wildcard has to tell
        // them apart.
        new File(dir, "a.shp").createNewFile();
        new File(dir, "b.shp").createNewFile();
        new File(dir, "a.shp.gmi.xml").createNewFile();
        String prj = path("project.xml");
        write(prj, "<?xml version='1.0' encoding='UTF-8'?><MapProject><HomeView x='100' y='200' scale='2500' />"
                + "<Map type='shape' name='all' path='*.shp' coordinate='WGS84[second]' visible='false' color='red' /></MapProject>");
        // visible='false' is parsed, and color, an attribute the entry does not define, is kept in
        // Options.
        MapProjectFile project = new MapProjectFile(prj);
        assertEquals(1, project.MapFiles.size());
        MapProjectFile.MapFileInfo map = project.MapFiles.get(0);
        assertEquals("shape", map.MapType);
        assertFalse(map.Visible);
        assertEquals("red", map.Options.get("color"));
        // getFiles expands path='*.shp' in the project's folder to a.shp and b.shp, leaving out
        // a.shp.gmi.xml.
        assertEquals(2, map.getFiles().length);
        assertEquals(2500, project.HomeView.Scale, 0);

        // save writes back to the path the project was opened from, so reopening prj checks the
        // round trip.
        assertTrue(project.save());
        MapProjectFile again = new MapProjectFile(prj);
        assertEquals("all", again.MapFiles.get(0).MapName);
        assertEquals(100, again.HomeView.X, 0);
        assertFalse(again.MapFiles.get(0).Visible);
        assertEquals("red", again.MapFiles.get(0).Options.get("color"));

        // Truncated XML makes Open return false rather than throw.
        write(prj, "<MapProject><Map name='broken'");
        assertFalse(new MapProjectFile().Open(prj));

        String a = path("a.shp");
        // Bounds are kept per folder and keyed by file path, with four numbers for each file.
        MapBoundsFile bounds = new MapBoundsFile(dir.getPath());
        bounds.add(a, new double[] { 1, 2, 3, 4 });
        bounds.add(path("b.shp"), new double[] { 5, 6, 7, 8 });
        assertTrue(bounds.save());
        MapBoundsFile loaded = new MapBoundsFile(dir.getPath());
        assertArrayEquals(new double[] { 1, 2, 3, 4 }, loaded.getBoundsInfo(a).Bounds, 0);
        // isRecent compares against the files' modification times, so moving a.shp 5000 ms later
        // makes the saved bounds stale.
        assertTrue(loaded.isRecent());
        new File(a).setLastModified(new File(a).lastModified() + 5000);
        assertFalse(loaded.isRecent());
        // A file that was never added has no entry, and the lookup gives null.
        assertNull(loaded.getBoundsInfo(path("c.shp")));
    }
}
