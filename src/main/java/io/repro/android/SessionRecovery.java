/*
 * Turns session directories left over from earlier runs into event-chunk files for upload, then
 * deletes each directory. recover() lists the pending recovery directories, checks that the
 * pending upload directory exists, and hands one RecoveryTask per directory to a shared pool of
 * two threads. Each task skips the live session, stops and waits out any uploader still running
 * for the same session id, and reads context.json, responded_at.json and every event_* file. It
 * rewrites each event's tracked_at using responded_at and writes the context and the events as one
 * JSON file into the pending upload directory. The directory is deleted when an input is missing
 * or yields no events, and after a successful save; it stays when the wait is interrupted or the
 * save fails.
 */
package io.repro.android;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.repro.android.eventchunk.EventChunkUploader;
import io.repro.android.eventchunk.EventChunkUploaderList;
import io.repro.android.util.TimestampFixer;

class SessionRecovery {

    /**
     * Pool created with a size of 2 and shared by every RecoveryTask that recover() submits.
     */
    private static ExecutorService executor = ReproUtils.createFixedThreadPool(2, "io.repro.android.SessionRecovery");

    public static void recover() {
        // A null listing and an empty listing are treated alike: nothing is submitted.
        final File[] sessionDirs = ReproUtils.listPendingRecoveryDirs();
        if (sessionDirs == null || sessionDirs.length == 0) {
            Logger.debug("SessionRecovery: Recovery Session Directory doesn't exist.");
            return;
        }
        // Checked once, up front, because saveEventChunk builds its output path from this
        // directory.
        if (ReproUtils.getPendingUploadDir() == null) {
            DebugLog.logError("pending Upload Directory doesn't exist for unknown reason.");
            return;
        }
        // 失敗した Session ごとに復旧処理を実行する
        for (final File sessionDir : sessionDirs) {
            // Tasks run in the background; recover() returns without waiting for any of them.
            executor.execute(new RecoveryTask(sessionDir));
        }
    }

        /**
         * Recovers one directory; run() goes through the numbered steps in order and decides by
         * itself whether to delete the directory.
         */
        public static class RecoveryTask implements Runnable {

            /**
             * 失敗した Session を示す Directory
             */
            final private File sessionDir;

            /**
             * Starts false and is set true only by a successful saveEventChunk; run() reads it to
             * decide whether the directory may be deleted.
             */
            private boolean chunkSaved;

            public RecoveryTask(final File sessionDir) {
                this.sessionDir = sessionDir;
            }

            @Override
            public void run() {
                // 1. 現在の Session 情報を持つ Directory が一致したら return する
                File sessionDirNow = Session.getSessionDir();
                // File.equals compares pathnames, so a directory that the running session is still
                // writing to is never touched.
                if (sessionDir.equals(sessionDirNow)) {
                    Logger.debug("SessionRecovery: current session directory was found.");
                    return;
                }

                // 2. 対応していた EventChunkUploader がアップロード処理中なら停止させ、処理の終了を待つ
                final String sessionId = sessionDir.getName();
                // The directory name serves as the session id: it is the key into
                // EventChunkUploaderList and also the suffix of the output file name.
                final EventChunkUploader uploader = EventChunkUploaderList.getUploader(sessionId);
                if (uploader != null && uploader.isRunning()) {
                    Logger.debug("SessionRecovery: start for waiting for EventChunkUploader's upload end.");
                    // The uploader is only asked to stop; there is no join, so the code waits a
                    // fixed time instead.
                    uploader.setRunning(false);
                    // 5 * 3000L is 15000 ms; with an uploader interval of 5000 the sleep below
                    // lasts 20000 ms.
                    final long delay = 5 * 3000L;
                    try {
                        Thread.sleep(delay + uploader.interval);
                    } catch (InterruptedException e) {
                        Logger.error("SessionRecovery: thread was interrupted while waiting for EventChunkUploader's upload end.", e);
                        // On interrupt the directory and the uploader's list entry are both left
                        // as they are.
                        return;
                    }
                    Logger.debug("SessionRecovery: finished waiting for EventChunkUploader's upload.");
                    // The uploader is dropped from the list only after the full wait has passed.
                    EventChunkUploaderList.removeUploader(sessionId);
                }

                // 3. Session のフォルダが存在するか確認する
                if (!sessionDir.exists()) {
                    Logger.debug("SessionRecovery: session dir does not exist.");
                    return;
                }

                // 4. 失敗した Session から context を取得する
                final JSONObject contextJson = loadContext();
                if (contextJson == null) {
                    Logger.debug("SessionRecovery: context json is null unexpectedly.");
                    // A missing or unreadable context makes the directory unrecoverable, so it is
                    // discarded without producing a chunk.
                    ReproUtils.deleteRecursively(sessionDir);
                    return;
                }
                // 5. responded_at を取得する
                final Long respondedAt = loadRespondedAt();
                // A null here covers a missing file, an unreadable file, and a missing or
                // non-numeric value.
                if (respondedAt == null) {
                    ReproUtils.deleteRecursively(sessionDir);
                    return;
                }

                // 6. event json を生成する
                final JSONArray events = loadEvents(respondedAt);
                // 7. context と event を同じくする EventChunk を作成し、 JSON として pending_upload に追加する
                if (events == null) {
                    // Null means there were no event_ files at all.
                    ReproUtils.deleteRecursively(sessionDir);
                    return;
                }
                if (events.length() == 0) {
                    // An empty array means event files existed but every one of them was skipped,
                    // so nothing would be uploaded.
                    ReproUtils.deleteRecursively(sessionDir);
                    return;
                }
                saveEventChunk(contextJson, events);
                // When the write fails the directory is kept, so its files remain for another
                // attempt.
                if (!chunkSaved) {
                    return;
                }

                // 8. Directory 内すべてのファイルを削除する。Directory も同時に削除する
                ReproUtils.deleteRecursively(sessionDir);
            }

            /**
             * @return イベント(event)のリストを返す。event ファイルが無ければ null を返す
             */
            private JSONArray loadEvents(final long respondedAt) {
                // File.listFiles gives no ordering guarantee, so the events follow the listing
                // order rather than time order.
                final File[] files = sessionDir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File file, String filename) {
                        return filename.startsWith("event_");
                    }
                });
                if (files == null || files.length < 1) {
                    Logger.debug("SessionRecovery: event json file doesn't exits.");
                    return null;
                }
                final JSONArray jsons = new JSONArray();
                for (final File file : files) {
                    try {
                        // A file that parses to null is skipped, and the loop goes on with the
                        // remaining files.
                        final JSONObject json = ReproUtils.readJsonObject(new FileInputStream(file));
                        if (json == null) {
                            Logger.debug("SessionRecovery: failed to load json.");
                            continue;
                        }

                        // optString returns an empty string when the key is absent, so the empty
                        // check also covers a missing tracked_at.
                        final String trackedAt = json.optString("tracked_at");
                        if (trackedAt.isEmpty()) {
                            DebugLog.logError("failed to get tracked_at from event json.");
                            continue;
                        }
                        // The timestamp is recomputed from the event's own value and the session's
                        // respondedAt; a null or empty result drops the event.
                        final String fixedTrackedAt = TimestampFixer.shiftDate(trackedAt, respondedAt);
                        if (fixedTrackedAt == null || fixedTrackedAt.isEmpty()) {
                            Logger.debug("SessionRecovery: failed to load json.");
                            continue;
                        }
                        // The corrected value overwrites tracked_at in the same object that is
                        // then added to the result.
                        json.put("tracked_at", fixedTrackedAt);

                        jsons.put(json);

                    } catch (FileNotFoundException e) {
                        Logger.error("SessionRecovery: failed to load json from file.", e);
                    } catch (JSONException e) {
                        Logger.error("SessionRecovery: failed to load tracked_at.", e);
                    }
                }
                return jsons;
            }

            private Long loadRespondedAt() {
                final File[] files = sessionDir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File file, String filename) {
                        return filename.equals("responded_at.json");
                    }
                });
                // A directory holds at most one entry with this exact name, so in practice this
                // returns null when the file is absent or the listing fails.
                if (files == null || files.length != 1) {
                    Logger.debug("SessionRecovery: responded_at.json file doesn't exists, or multiply created");
                    return null;
                }

                Long respondedAt = null;
                try {
                    final JSONObject json = ReproUtils.readJsonObject(new FileInputStream(files[0]));
                    if (json == null) {
                        Logger.debug("SessionRecovery: failed to load responded_at file.");
                    } else {
                        // getLong throws JSONException when the key is missing or not numeric, and
                        // the catch below turns that into a null result.
                        respondedAt = json.getLong("responded_at");
                    }
                } catch (FileNotFoundException e) {
                    Logger.error("SessionRecovery: failed to locate responded_at file.", e);
                } catch (JSONException e) {
                    Logger.error("SessionRecovery: failed to get responded_at value.", e);
                }

                return respondedAt;
            }

            /**
             * @return context.json から得られた JSONObject を返す。ファイルが存在しないなどのエラーが
             *         あった場合には null が返る
             */
            private JSONObject loadContext() {
                final File[] contextFiles = sessionDir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File file, String filename) {
                        return filename.equals("context.json");
                    }
                });
                JSONObject context = null;
                // Same presence check as in loadRespondedAt; context stays null when it fails.
                if (contextFiles == null || contextFiles.length != 1) {
                    Logger.debug("SessionRecovery: context.json file doesn't exists, or multiply created");
                } else {
                    File contextFile = contextFiles[0];
                    try {
                        context = ReproUtils.readJsonObject(new FileInputStream(contextFile));
                    } catch (FileNotFoundException e) {
                        Logger.debug("SessionRecovery: failed to load json from context.json file.");
                    }
                }
                return context;
            }

            private void saveEventChunk(final JSONObject context, final JSONArray events) {
                try {
                    // The output is {"context": ..., "events": [...]}, written to
                    // event_chunk_<directory name>.json; a JSONException thrown by put inside the
                    // initializer reaches the catch below.
                    ReproUtils.writeJsonToFile(
                            new JSONObject() {{
                                put("context", context);
                                put("events", events);
                            }},
                            new File(ReproUtils.getPendingUploadDir(), "event_chunk_" + sessionDir.getName() + ".json"),
                            true
                    );
                    Logger.debug("SessionRecovery: succeeded to save event chunk to file.");
                    // Reached only when both building the object and writing the file completed
                    // without an exception.
                    chunkSaved = true;
                } catch (JSONException e) {
                    Logger.error("SessionRecovery: failed to write event chunk to json", e);
                } catch (IOException e) {
                    Logger.error("SessionRecovery: failed to write event chunk to file", e);
                }
            }
        }

}
