/*
 * Checks that NMEAFileReader turns a short NMEA log into fixes. Each line from readLine goes to
 * perseLine, and a GpsPoint is kept only when perseLine returns true. The Ref holders are shared
 * by every call, so values from one sentence carry into later fixes: the RMC date, the GSA PDOP
 * and the last altitude. Coordinates come out as signed arc-seconds, with south and west negative.
 */
package com.lanveria.gis.dataconvert.gps;

import static org.junit.Assert.*;

import com.lanveria.gis.RefDouble;
import com.lanveria.gis.RefInteger;
import com.lanveria.gis.RefString;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NMEAFileReaderTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsPositionsHeightSatellitesPdopAndTime() throws Exception {
        File log = tmp.newFile("track.nmea");
        // In the asserted results only GGA sentences become points. The RMC and GSA lines feed the
        // date and PDOP, and the 012347 sentence is the one expected to be dropped.
        Files.write(log.toPath(), List.of(
                "$GPRMC,012345,A,3540.8742,N,13946.0275,E,0.0,0.0,150324,,,A*72",
                "$GPGSA,A,3,04,05,09,12,,,,,,,,,1.8,1.0,1.5*35",
                "$GPGGA,012346,3540.8742,N,13946.0275,E,1,04,1.0,40.5,M,39.0,M,,*7C",
                "$GPGGA,012347,3540.8742,N,13946.0275,E,1,04,1.0,40.5,M,39.0,M,,*00",
                "$GPGGA,000001.00,,,,,0,00,99.99,,,,,,*67",
                "$GPGGA,012348,3300.0000,S,07030.0000,W,1,04,1.0,,M,39.0,M,,*64"));

        NMEAFileReader reader = new NMEAFileReader(log.getPath());
        RefString line = new RefString(null);
        RefDouble x = new RefDouble(0), y = new RefDouble(0), h = new RefDouble(0), pdop = new RefDouble(0);
        RefInteger satN = new RefInteger(0);
        List<GpsPoint> points = new ArrayList<>();
        while (reader.readLine(line)) {
            // A new Date is made for each line, unlike the reused Ref holders, so no two points
            // are given the same Date object to fill.
            Date utc = new Date(0);
            if (reader.perseLine(line.v, x, y, h, utc, satN, pdop))
                points.add(new GpsPoint(x.v, y.v, h.v, utc, satN.v, pdop.v));
        }
        reader.close();
        assertFalse(reader.readLine(line));

        assertEquals(3, points.size());   // the line with a wrong checksum is dropped
        GpsPoint p = points.get(0);
        // ddmm.mmmm becomes arc-seconds: 139°46.0275' gives 139*3600 + 46.0275*60 = 503161.65.
        assertEquals(139 * 3600 + 46.0275 * 60, p.X, 1e-6);
        assertEquals(35 * 3600 + 40.8742 * 60, p.Y, 1e-6);
        assertEquals(40.5, p.H, 0);
        assertEquals(4, p.SatN);
        assertEquals(1.8, p.PDOP, 0);
        // The date 15 March 2024 comes from the RMC sentence and the time 01:23:46 from the first
        // GGA. The PDOP of 1.8 checked above is the first of GSA's three trailing values.
        assertEquals("2024/03/15 01:23:46", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(p.getUtcTime()));

        GpsPoint noFix = points.get(1);   // empty fields read as 0
        assertEquals(0, noFix.X, 0);
        assertEquals(0, noFix.Y, 0);
        GpsPoint south = points.get(2);
        // 70°30' W gives -(252000 + 1800) = -253800, and 33°00' S gives -118800.
        assertEquals(-(70 * 3600 + 30 * 60), south.X, 1e-6);
        assertEquals(-33 * 3600, south.Y, 1e-6);
        assertEquals(40.5, south.H, 0);   // empty altitude keeps the last one
    }
}
