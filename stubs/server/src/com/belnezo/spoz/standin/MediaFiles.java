/*
 * Stand-in for the app's backend server: the files its replies name. They are made at start from the
 * store: each video gets its own copy of the placeholder clip (the app names downloads after the last URL
 * segment and checks their size), a cover picture and one feature file per body part; topics, song groups
 * and teams get their pictures.
 */
package com.belnezo.spoz.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

class MediaFiles {

    static final String PLACEHOLDER_VIDEO = "placeholder.mp4";

    static String videoFile(Store.Video v) {
        return "video/" + v.video_code + ".mp4";
    }

    static String videoPicture(Store.Video v) {
        return "picture/video_" + v.video_code + ".png";
    }

    static String featureFile(Store.Video v, String part) {
        return "feature/" + v.video_code + "_" + part + ".txt";
    }

    static String topicPicture(Store.Topic t) {
        return "picture/topic_" + t.topic_code + ".png";
    }

    static String groupPicture(Store.SongGroup g, boolean detail) {
        return "picture/group_" + g.video_type + (detail ? "_detail" : "") + ".png";
    }

    static String teamPicture(Store.Team t) {
        return "picture/team_" + t.video_type + "_" + t.team_language + ".png";
    }

    static void make(Store store, Path dataDir, Path filesDir) throws IOException {
        byte[] clip = Files.readAllBytes(dataDir.resolve(PLACEHOLDER_VIDEO));
        for (Store.Video v : store.videos) {
            write(filesDir, videoFile(v), clip);
            write(filesDir, videoPicture(v), png(v.video_code * 7919L));
            for (String part : v.body_parts)
                write(filesDir, featureFile(v, part), feature(v, part).getBytes(StandardCharsets.UTF_8));
        }
        for (Store.Topic t : store.topics)
            write(filesDir, topicPicture(t), png(t.topic_code.hashCode()));
        for (Store.SongGroup g : store.song_groups) {
            write(filesDir, groupPicture(g, false), png(g.video_type.hashCode()));
            write(filesDir, groupPicture(g, true), png(g.video_type.hashCode() * 31L));
        }
        for (Store.Team t : store.teams)
            write(filesDir, teamPicture(t), png((t.video_type + t.team_language).hashCode()));
    }

    private static void write(Path dir, String name, byte[] data) throws IOException {
        Path p = dir.resolve(name);
        Files.createDirectories(p.getParent());
        Files.write(p, data);
    }

    /**
     * A video's movement feature as the app reads it: one record a second, "time：gyro x：y：z：g-sensor
     * x：y：z", records joined with "," and no spaces.
     */
    static String feature(Store.Video v, String part) {
        StringBuilder sb = new StringBuilder();
        int seconds = Math.max(10, v.video_time);
        double phase = v.video_code + part.length();
        for (int t = 1; t <= seconds; t++) {
            if (sb.length() > 0)
                sb.append(',');
            sb.append(String.format(Locale.US, "%.1f", (double) t));
            for (int axis = 0; axis < 6; axis++) {
                double value = 1000 + 600 * Math.sin(t * 0.7 + phase + axis * 1.3);
                sb.append('：').append(String.format(Locale.US, "%.1f", value));
            }
        }
        return sb.toString();
    }

    /** A small striped PNG whose colours follow the seed, written without java.awt. */
    static byte[] png(long seed) throws IOException {
        int width = 160, height = 120;
        int r = (int) (seed & 0x7f) + 64, g = (int) ((seed >> 7) & 0x7f) + 64, b = (int) ((seed >> 14) & 0x7f) + 64;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            boolean stripe = (y / 20) % 2 == 0;
            for (int x = 0; x < width; x++) {
                raw.write(stripe ? r : 255 - r / 2);
                raw.write(stripe ? g : 255 - g / 2);
                raw.write(stripe ? b : 255 - b / 2);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished())
            z.write(buf, 0, deflater.deflate(buf));
        deflater.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
