/*
 * Reads an NMEA text log one line at a time and turns the sentences it needs into positions.
 * readLine returns trimmed lines from the reader opened in the constructor; perseLine checks each
 * line's checksum and dispatches on its tag. $GPRMC sentences store the date and $GPGSA sentences
 * store the used-satellite count and PDOP in fields, and only a later $GPGGA combines them with
 * its own time, coordinates and height and returns true. Lines must therefore be fed in file
 * order.
 */
package com.lanveria.gis.dataconvert.gps;

import com.lanveria.gis.RefDouble;
import com.lanveria.gis.RefInteger;
import com.lanveria.gis.RefString;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NMEAFileReader
{
    private String      m_file = "";
    private BufferedReader m_reader = null;
    protected boolean   m_ready = false;
    /**
     * Keeps the text of the latest I/O exception; it stays empty when the file is simply missing.
     */
    public  String      LastError = "";

    private int         m_satelliteUsedCount = 0;
    private double      m_satellitePDOP = 0;
    /**
     * Date used for $GPGGA times; -1 until set by a $GPRMC sentence or, failing that, from today's
     * date on the first $GPGGA.
     */
    private int         m_currY = -1;
    private int         m_currM = -1;
    private int         m_currD = -1;

    public NMEAFileReader(String filename){
        File      file;
        file = new File(filename);
        // A missing file leaves m_ready false and m_reader null, so every readLine call just
        // returns false.
        if( file.exists() ){
            m_file = filename;
            try {
                m_reader = new BufferedReader(new FileReader(m_file));
                m_ready = true;
            }
            catch(Exception ex){
                LastError = ex.toString();
                m_ready = false;
            }finally {
                // keep the reader open for readLine() once it is ready
                if (!m_ready && m_reader != null) {
                    try {
                        m_reader.close();
                        m_reader = null;
                    } catch (Exception ex) {
                        LastError = ex.toString();
                    }
                }
            }
        }
    }

    public void close(){
        if( m_reader != null ){
            try {
                m_reader.close();
                m_reader = null;
            }
            catch(Exception ex){
                LastError = ex.toString();
            }
        }
        m_ready = false;
    }

    /**
     * Returns false when the reader is not ready, at end of file, or on an I/O error; line.v is
     * written only on success.
     */
    public boolean readLine(RefString line){
        String data;

        boolean ret = false;
        if( m_ready ){
            try {
                data = m_reader.readLine();
                if( data != null){
                    line.v = data.trim();
                    ret = true;
                }
            }
            catch(Exception ex){
                LastError = ex.toString();
            }
        }
        return ret;
    }

    /**
     * Exceptions from malformed numbers or too few fields are not caught and reach the caller.
     * utcTime is updated in place, so the caller must pass a Date object it owns.
     */
    public boolean perseLine(String data,
                             RefDouble x, RefDouble y, RefDouble h,
                             Date utcTime, RefInteger satN, RefDouble pdop) {
        int n;
        String dts[];
        Date date;

        String line = data.replace("\r", "");

        if (line.startsWith("$")) {
            dts = line.split("\\*");
            byte c = 0;
            // XORs every character after the leading $ up to the *; a line is rejected only when a
            // nonempty hex value after the * differs, so a line with no checksum is not checked.
            for (n = 1; n < dts[0].length(); n++) {
                c = (byte)(dts[0].charAt(n) ^ c);
            }
            if (dts.length == 2) {
                if (dts[1].length() > 0) {
                    if (Integer.parseInt(dts[1], 16) != c) {
                        return false;
                    }
                }
            }

            // The -1 limit keeps trailing empty fields, so the fixed indexes below still line up.
            String tk[] = dts[0].split(",", -1);
            if (tk[0].equals("$GPGGA"))
            {
                int YY, MM, DD;
                int hh, mm, ss;

                if (m_currY < 0) {
                    String sdates[] = (new SimpleDateFormat("yyyy-MM-dd").format(new Date())).split("-");
                    m_currY = Integer.parseInt(sdates[0]);
                    m_currM = Integer.parseInt(sdates[1]);
                    m_currD = Integer.parseInt(sdates[2]);
                }
                YY = m_currY;
                MM = m_currM;
                DD = m_currD;

                hh = Integer.parseInt(tk[1].substring(0, 2));
                mm = Integer.parseInt(tk[1].substring(2, 4));
                ss = Integer.parseInt(tk[1].substring(4, 6));

                date = new Date(YY - 1900, MM - 1, DD, hh, mm, ss);
                utcTime.setTime(date.getTime());

                y.v = 0;
                x.v = 0;
                if (tk[2].length() > 0 && tk[4].length() > 0) {
                    if (tk[3].equals("N") || tk[3].equals("S")) {
                        if (tk[5].equals("E") || tk[5].equals("W")) {
                            // ddmm.mmmm latitude and dddmm.mmmm longitude become seconds of arc:
                            // 3541.1234 gives 3600*35 + 60*41.1234 = 128467.404, and 13945.6789
                            // gives 500400 + 2740.734 = 503140.734; W and S make them negative.
                            y.v = 3600 * Integer.parseInt(tk[2].substring(0, 2)) + 60 * Double.parseDouble(tk[2].substring(2));
                            x.v = 3600 * Integer.parseInt(tk[4].substring(0, 3)) + 60 * Double.parseDouble(tk[4].substring(3));
                            if (tk[5].equals("W")) {
                                x.v = -x.v;
                            }
                            if (tk[3].equals("S")) {
                                y.v = -y.v;
                            }
                        }
                    }
                }
                // An empty altitude field leaves h unchanged.
                if (tk[9].length() > 0) {
                    h.v = Double.parseDouble(tk[9]);
                }
                satN.v = m_satelliteUsedCount;
                pdop.v = m_satellitePDOP;
                return true;
            }
            else if (tk[0].equals("$GPGSA"))
            {
                // Reset even when there is no 2D or 3D fix, while PDOP keeps its last value in
                // that case.
                m_satelliteUsedCount = 0;
                if (tk[2].equals("2") || tk[2].equals("3")) {
                    // Fields 3 to 14 are the twelve satellite id slots, and each nonempty one
                    // counts as used.
                    for (n = 3; n <= 14; n++) {
                        if (tk[n].length() > 0) {
                            m_satelliteUsedCount++;
                        }
                    }
                    if (tk[15].length() > 0) {
                        m_satellitePDOP = Double.parseDouble(tk[15]);
                    }
                }
                return false;
            }
            else if (tk[0].equals("$GPRMC"))
            {
                int YY, MM, DD;
                // tk[9] is ddmmyy, and the two-digit year is taken as 2000 plus its value.
                YY = Integer.parseInt(tk[9].substring(4, 6));
                MM = Integer.parseInt(tk[9].substring(2, 4));
                DD = Integer.parseInt(tk[9].substring(0, 2));

                m_currY = 2000 + YY;
                m_currM = MM;
                m_currD = DD;
                return false;
            }
            return false;
        }
        return false;
    }
}
