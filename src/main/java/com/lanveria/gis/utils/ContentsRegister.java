/*
 * Registers file paths with Android's MediaStore external files collection and asks the media
 * scanner to pick up a folder's files. putFile first removes any rows whose DATA column equals the
 * path (delete) and then inserts a new row holding only that path (put). putImage, putAudio,
 * putVideo and putShape all route through putFile, and putShape expands one shapefile name into
 * its existing companion files. scanFolder hands the folder's entries to MediaScannerConnection.
 */
package com.lanveria.gis.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 外部コンテンツ制御クラス
 */
public class ContentsRegister {

    /**
     * ContentResolverでファイルを操作する必要があるのか。
     *
     * @return true:対象です / false:対象外です
     */
    private static boolean isMustContentRegister() {
        // Returns a constant true, so the guard in putFile never stops registration.
        return true;
    }

    /**
     * Shapefile関連ファイルの拡張子
     */
    private static final String[] exts = new String[]{
            ".shp",
            ".shx",
            ".dbf",
            ".prj",
            ".shp.trx",
            ".shp.gmi.xml",
    };

    /**
     * Paths are built as folderPath + "/" + name, so a folderPath that already ends in "/"
     * produces a doubled slash in every path passed on.
     */
    public static void scanFolder(Context context, final String folderPath) {
        //フォルダ配下ファイル(mimeタイプはとりあえず考慮しない)
        if (true) {
            // Only the folder's direct entries are passed; subfolders are not walked. A missing or
            // unreadable folder, or a file, does nothing.
            File treeData = new File(folderPath);
            if (treeData.exists()) {
                //ファイルリスト
                final String[] files = treeData.list();
                if (files == null) return;
                String[] paths = new String[files.length];
                for (int n = 0; n < files.length; n++)
                    paths[n] = folderPath + "/" + files[n];

                //フォルダ通知
                String[] mimeTypes = null;
                // With a null listener the caller gets no callback, so nothing here knows when or
                // whether each file was scanned.
                MediaScannerConnection.OnScanCompletedListener l = null;  //スキャン完了時のリスナー
                // scanFile is asynchronous and returns before scanning finishes; null mimeTypes
                // lets the scanner infer each type from the file extension.
                MediaScannerConnection.scanFile(context, paths, mimeTypes, l);
                return;
            }
        }

        //フォルダ配下ファイル(ファイル分解)
        else {
            File treeData = new File(folderPath);
            if (treeData.exists()) {
                //ContentResolver
                ContentResolver resolver = context.getContentResolver();

                //ファイルリスト
                String[] files = treeData.list();
                // For each entry, rows with the same DATA path are removed and a new row is
                // inserted, as putFile does, but failures are logged per file and the loop moves
                // on.
                for (int n = 0; n < files.length; n++) {
                    //ファイルの削除処理
                    String filename = folderPath + "/" + files[n];
                    Cursor cursor = null;
                    try {
                        //ファイル検索
                        cursor = resolver.query(
                                MediaStore.Files.getContentUri("external"),
                                new String[]{MediaStore.Files.FileColumns._ID},
                                MediaStore.Files.FileColumns.DATA + " = ?",
                                new String[]{filename},
                                null
                        );
                        // A null cursor or one with no rows means the path is not registered yet,
                        // so only the insert below happens.
                        if (cursor != null && cursor.getCount() > 0) {
                            //ファイル削除
                            cursor.moveToFirst();
                            // Every matching row is deleted by its _ID, so duplicates left from
                            // earlier registrations are all cleared.
                            while (!cursor.isAfterLast()) {
                                Uri uri = ContentUris.appendId(
                                        MediaStore.Files.getContentUri("external").buildUpon(),
                                        cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID))
                                ).build();
                                resolver.delete(uri, null, null);
                                cursor.moveToNext();
                            }
                        }
                    } catch (Exception ex) {
                        // A failed lookup or delete is logged, and the insert below still runs for
                        // this file.
                        LogEx.write(ex);
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }

                    //ファイルの登録処理
                    try {
                        LinkedHashMap<String, String> map = new LinkedHashMap<>();

                        //path
                        map.put(MediaStore.Files.FileColumns.DATA, filename);

                        //register
                        put(context, map);

                        // Reached only when the insert did not throw, so the log lists files that
                        // were registered.
                        LogEx.write(filename);
                    } catch (Exception ex) {
                        LogEx.write(ex);
                    }
                }
                return;
            }
        }
    }

    /**
     * Shapefile関連ファイルを登録する場合に呼び出します。
     *
     * @param context  アプリケーションのコンテキスト
     * @param filename ファイル名
     */
    public static void putShape(Context context, String filename) {
        // 拡張子 .shp を取り除き、存在する関連ファイルをそれぞれ登録します。
        String path = filename.endsWith(exts[0]) ? filename.substring(0, filename.length() - exts[0].length()) : filename;
        // For "dir/a.shp" the base is "dir/a", and "dir/a.shp", "dir/a.shx", "dir/a.dbf",
        // "dir/a.prj", "dir/a.shp.trx" and "dir/a.shp.gmi.xml" are each registered if present; a
        // name like "dir/a.dbf" keeps its extension, so "dir/a.dbf.shp" and so on are checked
        // instead.
        for (String ext : exts) {
            if (new File(path + ext).exists())
                putFile(context, path + ext);
        }
    }

    /**
     * ファイルを登録する場合に呼び出します。
     *
     * @param context  アプリケーションのコンテキスト
     * @param filename ファイル名
     */
    public static void putFile(Context context, String filename) {
        if (!isMustContentRegister())
            return;
        // LogEx から呼ばれるため、ここでは LogEx に書きません。
        try {
            // Clearing the old rows first means registering the same path again leaves one row
            // instead of adding another.
            delete(context, filename);

            LinkedHashMap<String, String> map = new LinkedHashMap<>();
            map.put(MediaStore.Files.FileColumns.DATA, filename);
            // If the insert throws after the delete succeeded, the removed rows are not restored
            // and the exception is silently dropped.
            put(context, map);
        } catch (Exception ex) {
        }
    }

    /**
     * 画像ファイルを登録する場合に呼び出します。
     *
     * @param context  アプリケーションのコンテキスト
     * @param filename ファイル名
     */
    public static void putImage(Context context, String filename) {
        // No media-specific columns are set, so image, audio and video files get the same row as
        // any other file.
        putFile(context, filename);
    }

    /**
     * 音声ファイルを登録する場合に呼び出します。
     *
     * @param context  アプリケーションのコンテキスト
     * @param filename ファイル名
     */
    public static void putAudio(Context context, String filename) {
        putFile(context, filename);
    }

    /**
     * ビデオファイルを登録する場合に呼び出します。
     *
     * @param context  アプリケーションのコンテキスト
     * @param filename ファイル名
     */
    public static void putVideo(Context context, String filename) {
        putFile(context, filename);
    }

    /**
     * （共通）追加します。
     *
     * @param map ファイル属性マップ
     */
    private static void put(Context context, LinkedHashMap<String, String> map) {
        //値設定
        ContentValues contentValues = new ContentValues();

        //ContentResolverの取得
        ContentResolver resolver = context.getContentResolver();

        //追加値設定
        for (Map.Entry<String, String> e : map.entrySet()) {
            // Callers here pass only the DATA column, so the inserted row carries just the file
            // path and MediaStore fills in the rest.
            contentValues.put(e.getKey(), e.getValue());
        }

        //追加
        resolver.insert(
                MediaStore.Files.getContentUri("external"),
                contentValues
        );
    }

    /**
     * （共通）削除します。
     *
     * @param context  アプリケーションのコンテキスト
     * @param filename ファイル名
     */
    private static void delete(Context context, String filename) {
        //ContentResolverの取得
        ContentResolver resolver = context.getContentResolver();

        Cursor cursor = null;
        try {
            // The selection binds the path as a "?" argument and matches it exactly, so a path
            // differing only in case or slashes is not found.
            cursor = resolver.query(
                    MediaStore.Files.getContentUri("external"),
                    new String[]{MediaStore.Files.FileColumns._ID},
                    MediaStore.Files.FileColumns.DATA + " = ?",
                    new String[]{filename},
                    null
            );
            // An empty or null cursor returns at once; the finally block still closes a non-null
            // cursor.
            if (cursor == null || cursor.getCount() == 0) {
                return;
            }

            cursor.moveToFirst();
            // The loop walks every matching row, building each row's URI by appending its _ID to
            // the external files URI before deleting it.
            for (; ; ) {
                if (cursor.isAfterLast()) {
                    break;
                }
                Uri uri = ContentUris.appendId(
                        MediaStore.Files.getContentUri("external").buildUpon(),
                        cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID))
                ).build();
                resolver.delete(uri, null, null);
                cursor.moveToNext();
            }
        } finally {
            // The cursor is closed even when a delete throws; the exception then propagates to
            // putFile.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
