/*
 * Exercises the shapefile writers, the reader, the spatial index and two helpers under
 * Robolectric, whose shadow content resolver and media scanner record what gets registered. The
 * log writers take positions in arc-seconds and store degrees, and they append when reopened on an
 * existing file. The Geiger writer adds .prj and .gmi.xml side files on close once it holds
 * records. ShapeFileReader is checked for reading, searching, updating, appending, CSV export and
 * index building, and GeoBDSearch for search, removal, save and load. PlatformRandomAccessFile and
 * ContentsRegister get their own round trips.
 */
package com.lanveria.gis.dataconvert.shape;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.MediaStore;

import com.lanveria.gis.dataconvert.geiger.GeigerSnapShot;
import com.lanveria.gis.dataconvert.grm.GmiFile;
import com.lanveria.gis.dataconvert.gps.GpsPoint;
import com.lanveria.gis.mapsource.GeoBDSearch;
import com.lanveria.gis.utils.ContentsRegister;
import com.lanveria.gis.utils.PlatformRandomAccessFile;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@RunWith(RobolectricTestRunner.class)
public class ShapeFilesTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Context ctx;
    private String dir;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        dir = tmp.getRoot().getPath();
    }

    /**
     * Degrees are multiplied by 3600 because the snapshot takes arc-seconds. Adding cpm to the
     * time gives each reading its own timestamp, and the other constructor arguments stay fixed.
     */
    private static GeigerSnapShot reading(int cpm, double usv, double lonDeg, double latDeg) {
        return new GeigerSnapShot(true, cpm, usv, 1, 80, new Date(1700000000000L + cpm), lonDeg * 3600, latDeg * 3600);
    }

    /**
     * readEntity fills the entity passed in and returns a negative value at the end. A new entity
     * is therefore created for each record before it is stored, because reusing one would leave
     * every list slot pointing at the last record.
     */
    private static List<ShapeEntity> readAll(ShapeFileReader r) {
        List<ShapeEntity> list = new ArrayList<>();
        ShapeEntity e = r.createShapeEntity();
        while (r.readEntity(e) >= 0) {
            list.add(e);
            e = r.createShapeEntity();
        }
        return list;
    }

    /**
     * Collects the DATA column of every insert the shadow content resolver has seen, which gives
     * the file paths registered with MediaStore.
     */
    private Set<String> registered() {
        Set<String> paths = new HashSet<>();
        for (ShadowContentResolver.InsertStatement s : shadowOf(ctx.getContentResolver()).getInsertStatements())
            paths.add(s.getContentValues().getAsString(MediaStore.Files.FileColumns.DATA));
        return paths;
    }

    @Test
    public void geigerLogAppendsAcrossWritersAndSavesSideFiles() throws Exception {
        String shp = dir + "/GeigerLog.shp";
        GeigerLogWriter w = new GeigerLogWriter(shp);
        w.addTrack(reading(42, 0.12, 139.7, 35.6));
        w.addTrack(reading(50, 0.15, 139.8, 35.7));
        w.close(ctx, true);

        // A second writer on the same path appends, so the file ends with three records, numbered
        // on from the first two.
        GeigerLogWriter w2 = new GeigerLogWriter(shp);
        w2.addTrack(reading(61, 0.2, 139.9, 35.5));
        w2.close(ctx, true);

        ShapeFileReader r = new ShapeFileReader(shp);
        assertEquals(ShapeTypes.Point, r.ShpHeader.ShapeType);
        assertEquals(3, r.DbfHeader.RecordCount);
        // Header bounds are in degrees: 139.7 is the smallest longitude and 35.7 the largest
        // latitude of the three readings.
        assertEquals(139.7, r.ShpHeader.Xmin, 1e-9);
        assertEquals(35.7, r.ShpHeader.Ymax, 1e-9);
        List<ShapeEntity> all = readAll(r);
        assertEquals(3, all.size());
        ShpPoint last = (ShpPoint) all.get(2);
        assertEquals(3, last.RecordNo);
        assertEquals(139.9, last.X, 1e-9);
        // Fields run LATITUDE, LONGITUDE, UTCTIME, SYSTIME, CPM, MSVH, as the CSV header in a
        // later test shows. So index 0 is latitude, 4 is CPM and 5 is the dose rate.
        assertEquals("35.5", last.Attrs.get(0));
        assertEquals("61", last.Attrs.get(4));
        assertEquals("0.2", last.Attrs.get(5));
        assertEquals("42", all.get(0).Attrs.get(4));
        r.close();

        // The .prj takes the base name without .shp and starts with the WGS 84 geographic
        // definition.
        String prj = new String(Files.readAllBytes(new File(dir + "/GeigerLog.prj").toPath()), "UTF-8");
        assertTrue(prj, prj.startsWith("GEOGCS[\"GCS_WGS_1984\",DATUM[\"D_WGS_1984\",SPHEROID[\"WGS_1984\",6378137.0,298.257223563]]"));
        assertTrue(GmiFile.isExistGmiFile(shp));
        assertEquals("GeigerCounterLog", new GmiFile(shp).Intention);
        // close(ctx, true) registers the shapefile and its side files with MediaStore.
        assertTrue(registered().containsAll(List.of(shp, dir + "/GeigerLog.dbf", dir + "/GeigerLog.prj", shp + ".gmi.xml")));
    }

    @Test
    public void emptyLogIsNeitherRegisteredNorDescribed() throws Exception {
        String shp = dir + "/Empty.shp";
        // Closing a writer that never got a record leaves no .prj and no sidecar, and registers
        // nothing.
        new GeigerLogWriter(shp).close(ctx, true);
        assertFalse(new File(dir + "/Empty.prj").exists());
        assertFalse(GmiFile.isExistGmiFile(shp));
        assertTrue(registered().isEmpty());
    }

    @Test
    public void trackAndPointLogs() throws Exception {
        String track = dir + "/Track.shp";
        GpsTrackLogWriter tw = new GpsTrackLogWriter(track);
        // Longitude steps 0.01 degree per point, so the twelfth point is at 139.0 + 11*0.01 =
        // 139.11 with height 10 + 11 = 21.
        for (int n = 0; n < 12; n++)
            tw.addTrack(new GpsPoint((139.0 + n * 0.01) * 3600, 35.0 * 3600, 10.0 + n, new Date(1700000000000L), 7, 1.5));
        tw.close(ctx, true);
        ShapeFileReader tr = new ShapeFileReader(track);
        List<ShapeEntity> tracks = readAll(tr);
        assertEquals(12, tracks.size());
        assertEquals(139.11, ((ShpPoint) tracks.get(11)).X, 1e-9);
        // Attribute 2 holds the height and attribute 5 the satellite count.
        assertEquals("21.0", tracks.get(11).Attrs.get(2));
        assertEquals("7", tracks.get(11).Attrs.get(5));
        tr.close();

        String points = dir + "/Points.shp";
        PointLogWriter pw = new PointLogWriter(points);
        pw.addPoint(new GpsPoint(140.0 * 3600, 36.0 * 3600, 0, new Date(1700000000000L)), "gate", "photo1.jpg");
        // The coordinate overload also takes arc-seconds: 504000/3600 = 140.0 and 126000/3600 =
        // 35.0. An empty photo name is accepted.
        pw.addPoint(126000.0 * 4, 126000.0, "well", "");
        pw.close(ctx, true);
        ShapeFileReader pr = new ShapeFileReader(points);
        List<ShapeEntity> pts = readAll(pr);
        assertEquals(2, pts.size());
        assertEquals("gate", pts.get(0).Attrs.get(2));
        assertEquals("photo1.jpg", pts.get(0).Attrs.get(3));
        assertEquals(140.0, ((ShpPoint) pts.get(1)).X, 1e-9);
        assertEquals(35.0, ((ShpPoint) pts.get(1)).Y, 1e-9);
        assertEquals("well", pts.get(1).Attrs.get(2));
        pr.close();
    }

    @Test
    public void checkPointSetWritesPointsLineAndPolygon() throws Exception {
        String shp = dir + "/Chk.shp";
        ArrayList<GpsPoint> pnts = new ArrayList<>();
        pnts.add(new GpsPoint(0, 0, 1, new Date(0), 5, 1.0));
        pnts.add(new GpsPoint(3600, 0, 2, new Date(0), 5, 1.0));
        pnts.add(new GpsPoint(3600, 3600, 3, new Date(0), 5, 1.0));
        // One call writes three shapefiles: Chk.shp with the points, Chklin.shp with a line
        // through them and Chkpgn.shp with a polygon. The values 222.0 and 12345.0 land in the
        // first attribute of the line and of the polygon.
        CheckPointLogWriter.saveCheckPointLog(ctx, shp, pnts, 222.0, 12345.0);

        ShapeFileReader r = new ShapeFileReader(shp);
        assertEquals(3, readAll(r).size());
        r.close();

        ShapeFileReader lin = new ShapeFileReader(dir + "/Chklin.shp");
        assertEquals(ShapeTypes.PolyLine, lin.ShpHeader.ShapeType);
        ShpPolyLine line = (ShpPolyLine) readAll(lin).get(0);
        assertEquals(3, line.PointCount);
        assertEquals("222.0", line.Attrs.get(0));
        lin.close();

        ShapeFileReader pgn = new ShapeFileReader(dir + "/Chkpgn.shp");
        assertEquals(ShapeTypes.Polygon, pgn.ShpHeader.ShapeType);
        ShpPolyLine poly = (ShpPolyLine) readAll(pgn).get(0);
        // The polygon holds the three points plus one more to close the ring. 3600 arc-seconds is
        // 1 degree, hence Xmax 1.0.
        assertEquals(4, poly.PointCount);
        assertEquals(1.0, pgn.ShpHeader.Xmax, 1e-12);
        assertEquals("12345.0", poly.Attrs.get(0));
        pgn.close();
        // The polygon's sidecar carries an attribute legend labelling AREA2.
        assertEquals("AREA2", new GmiFile(dir + "/Chkpgn.shp").AttrLegends.get(0).Name);
    }

    @Test
    public void surveySetLabelsItsFields() throws Exception {
        String shp = dir + "/Survey.shp";
        ArrayList<SurveyPoint> pnts = new ArrayList<>();
        for (int n = 0; n < 3; n++) {
            // The points lie 10 arc-seconds apart in longitude and the third is also 10 north, so
            // they are not in a line. Direction is 0, 90 and 180.
            SurveyPoint p = new SurveyPoint(140.0 * 3600 + n * 10, 36.0 * 3600 + (n == 2 ? 10 : 0));
            p.Direction = 90.0 * n;
            p.Time = new Date(1700000000000L);
            pnts.add(p);
        }
        SurveyPointLogWriter.saveLog(ctx, shp, pnts, 50.0, 100.0, 0.5, true);

        ShapeFileReader r = new ShapeFileReader(shp);
        List<ShapeEntity> all = readAll(r);
        assertEquals(3, all.size());
        // Attribute 0 reads 1 for the second point and is empty for the third. Attribute 2 holds
        // the direction, 90*2 = 180.0.
        assertEquals("1", all.get(1).Attrs.get(0));
        assertEquals("", all.get(2).Attrs.get(0));
        assertEquals("180.0", all.get(2).Attrs.get(2));
        r.close();
        assertTrue(new File(dir + "/Surveylin.shp").exists());
        ShapeFileReader pgn = new ShapeFileReader(dir + "/Surveypgn.shp");
        assertEquals(1, readAll(pgn).size());
        pgn.close();
        GmiFile gmi = new GmiFile(dir + "/Surveypgn.shp");
        ShapeFileReader check = new ShapeFileReader(dir + "/Surveypgn.shp");
        Set<String> fields = new HashSet<>();
        for (DbfField f : check.DbfHeader.Fields) fields.add(f.Name);
        check.close();
        // Every label named in the polygon's sidecar must be a real DBF field of that polygon
        // file.
        for (int n = 0; n < gmi.AttrLegends.size(); n++)
            assertTrue(gmi.AttrLegends.get(n).Name, fields.contains(gmi.AttrLegends.get(n).Name));
    }

    /**
     * Writes count Geiger readings to Log<count>.shp with CPM n and dose n/100. Longitude grows
     * 0.001 degree per reading unless standingStill keeps them all on one spot.
     */
    private String geigerLog(int count, boolean standingStill) throws Exception {
        String shp = dir + "/Log" + count + ".shp";
        GeigerLogWriter w = new GeigerLogWriter(shp);
        for (int n = 0; n < count; n++)
            w.addTrack(reading(n, n / 100.0, 139.0 + (standingStill ? 0 : n * 0.001), 35.0));
        w.close(ctx, false);
        return shp;
    }

    @Test
    public void readerSearchesUpdatesAppendsAndExports() throws Exception {
        String shp = geigerLog(5, false);
        ShapeFileReader r = new ShapeFileReader(shp);

        final int[] visited = { 0 };
        // The scan starts at record 0 and isFindCompleted never stops it early, so all five
        // records are visited. match accepts CPM 3 and 4 out of 0 to 4.
        int found = r.searchDbfRecord(0, new DbfFinder() {
            public boolean isFindCompleted() { return false; }
            public boolean match(int index, long seek, ArrayList<String> values) {
                visited[0]++;
                return Integer.parseInt(values.get(4)) >= 3;
            }
        });
        assertEquals(2, found);
        assertEquals(5, visited[0]);
        ShpPoint byOffset = new ShpPoint();
        // DbfFinder.seeks is static and holds the offsets of the matches, so index 1 is the CPM 4
        // record, the fifth one.
        r.readEntity(byOffset, DbfFinder.seeks.get(1));
        assertEquals("4", byOffset.Attrs.get(4));

        byOffset.Attrs.set(4, "999");
        // Rewrites that record's attributes in place, and the reread below finds 999 at index 4.
        assertTrue(r.updateDbfRecord(byOffset));

        ShpPoint added = new ShpPoint();
        added.X = 150.0;
        added.Y = 30.0;
        // Six attributes, one for each field of the Geiger log.
        for (int n = 0; n < 6; n++) added.Attrs.add("a" + n);
        long pos = r.addEntity(added);
        assertTrue(pos > 0);
        // Appending widens the header bounds at once: Xmax goes from 139.0 + 4*0.001 = 139.004 to
        // 150.0.
        assertEquals(150.0, r.ShpHeader.Xmax, 1e-9);
        r.close();

        ShapeFileReader again = new ShapeFileReader(shp);
        List<ShapeEntity> all = readAll(again);
        assertEquals(6, all.size());
        assertEquals("999", all.get(4).Attrs.get(4));
        assertEquals("a5", all.get(5).Attrs.get(5));
        ShpPoint at = new ShpPoint();
        again.readEntity(at, pos);
        assertEquals(150.0, at.X, 1e-9);

        String csv = dir + "/out.csv";
        assertTrue(again.saveAsCSV(csv));
        List<String> lines = Files.readAllLines(new File(csv).toPath());
        assertEquals("LATITUDE,LONGITUDE,UTCTIME,SYSTIME,CPM,MSVH,", lines.get(0));
        assertEquals(7, lines.size());
        assertTrue(lines.get(5).contains(",999,"));
        again.close();

        // Without its .dbf the reader does not throw; it leaves ShpHeader null and sets LastError.
        new File(dir + "/Log5.dbf").delete();
        ShapeFileReader missing = new ShapeFileReader(shp);
        assertTrue(missing.LastError.length() > 0);
        assertNull(missing.ShpHeader);
    }

    @Test
    public void appendsToFilesNumberedFromZeroAndEndingInAMarker() throws Exception {
        String shp = geigerLog(1, false);
        // In the shapefile format the 100-byte main header is followed by the first record's
        // header, whose first big-endian int is the record number. writeInt is big-endian.
        try (RandomAccessFile f = new RandomAccessFile(shp, "rw")) {
            f.seek(100);
            f.writeInt(0);   // the first record is numbered 0
        }
        // Adds the dBASE end-of-file marker byte, so the append below has to cope with a .dbf that
        // ends in it.
        Files.write(new File(dir + "/Log1.dbf").toPath(), new byte[] { 0x1A }, StandardOpenOption.APPEND);

        ShapeFileReader r = new ShapeFileReader(shp);
        ShpPoint added = new ShpPoint();
        added.X = 150.0;
        added.Y = 30.0;
        for (int n = 0; n < 6; n++) added.Attrs.add("a" + n);
        r.addEntity(added);
        List<ShapeEntity> all = readAll(r);
        // Both records read back, and the old one keeps CPM 0 and the Xmin of 139.0.
        assertEquals(2, all.size());
        assertEquals("0", all.get(0).Attrs.get(4));
        assertEquals("a5", all.get(1).Attrs.get(5));
        assertEquals(139.0, r.ShpHeader.Xmin, 1e-9);
        r.close();
    }

    @Test
    public void spatialIndexFromShapefile() throws Exception {
        String shp = geigerLog(150, false);
        ShapeFileReader r = new ShapeFileReader(shp);
        // Builds the index from every record, and extend data slot 0 holds the shape type.
        GeoBDSearch trx = r.createTrxFile();
        r.close();
        assertEquals(ShapeTypes.Point.toInteger(), trx.getExtendData(0));
        ArrayList<Long> keys = new ArrayList<>();
        assertEquals(150, trx.search(keys));
        // The window from 139.0095 to 139.0195 holds readings 10 to 19 (139.010 to 139.019), which
        // makes ten keys.
        assertEquals(10, trx.search(139.0095, 34.0, 139.0195, 36.0, keys));

        // Removing one key leaves nine in that window, and the saved file keeps the removal, the
        // bounds and the shape type.
        trx.remove(keys.get(0));
        assertEquals(9, trx.search(139.0095, 34.0, 139.0195, 36.0, keys));
        String file = dir + "/index.trx";
        trx.save(file);
        GeoBDSearch loaded = new GeoBDSearch(file);
        assertEquals(149, loaded.search(keys));
        assertEquals(9, loaded.search(139.0095, 34.0, 139.0195, 36.0, keys));
        assertEquals(139.0, loaded.DataBounds[0], 1e-9);
        assertEquals(ShapeTypes.Point.toInteger(), loaded.getExtendData(0));

        // A writer closed with only a header and one field gives a shapefile with no records, and
        // its index finds nothing.
        ShapeFileWriter empty = new ShapeFileWriter(dir + "/None.shp");
        empty.ShpHeader.ShapeType = ShapeTypes.Point;
        empty.DbfHeader.Fields.add(new DbfField("CPM", DbfFieldTypes.Character, 10, 0));
        empty.close();
        ShapeFileReader none = new ShapeFileReader(dir + "/None.shp");
        assertEquals(0, none.createTrxFile().search(keys));
        none.close();
    }

    @Test
    public void spatialIndexOfALogTakenStandingStill() throws Exception {
        ShapeFileReader r = new ShapeFileReader(geigerLog(120, true));
        GeoBDSearch trx = r.createTrxFile();
        r.close();
        ArrayList<Long> keys = new ArrayList<>();
        // All 120 points share one coordinate, so a zero-size window on that spot must return
        // every one of them.
        assertEquals(120, trx.search(139.0, 35.0, 139.0, 35.0, keys));

        // A hand-built index over 0 to 100 holds 105 entries on one spot plus one far away, and
        // small windows must still find both groups.
        GeoBDSearch wide = new GeoBDSearch(0, 0, 100, 100);
        for (int n = 0; n < 105; n++) wide.insert(10, 10, 10, 10, n);
        wide.insert(90, 90, 90, 90, 200);
        assertEquals(105, wide.search(9, 9, 11, 11, keys));
        assertEquals(1, wide.search(89, 89, 91, 91, keys));
    }

    @Test
    public void valuesWrittenAreReadBack() throws Exception {
        PlatformRandomAccessFile f = new PlatformRandomAccessFile(dir + "/date.bin", "rw");
        Date d = new Date(1700000123456L);
        String longText = "x".repeat(200);
        // A 200-character string and a non-ASCII one must come back unchanged. The date has a 456
        // ms part, so the round trip has to keep milliseconds.
        f.writeString(longText);
        f.writeString("線量");
        f.writeDate(d);
        f.seek(0);
        assertEquals(longText, f.readString());
        assertEquals("線量", f.readString());
        assertEquals(d, f.readDate());
        f.close();
    }

    @Test
    public void mediaRegistration() throws Exception {
        String shp = dir + "/Reg.shp";
        // putShape registers the .shp together with the .shx and .dbf beside it, and putImage adds
        // just the one file. The set must match exactly.
        for (String ext : new String[] { ".shp", ".shx", ".dbf" })
            new File(dir + "/Reg" + ext).createNewFile();
        ContentsRegister.putShape(ctx, shp);
        ContentsRegister.putImage(ctx, dir + "/photo.jpg");
        assertEquals(Set.of(shp, dir + "/Reg.shx", dir + "/Reg.dbf", dir + "/photo.jpg"), registered());

        // scanFolder hands the folder's files to the media scanner.
        ContentsRegister.scanFolder(ctx, dir);
        ContentsRegister.scanFolder(ctx, shp);   // a file, not a folder: nothing to scan
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().containsAll(List.of(shp, dir + "/Reg.dbf")));
    }
}
