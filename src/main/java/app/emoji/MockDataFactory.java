/*
 * Builds random sample content for demo screens. populateSessions appends two fixed image sets
 * from ImageUrls to the static sessions list, and loadAsync runs it on a new thread. randomThreads
 * builds articles from the private helpers and picks headings, users, times and sources from
 * ImageUrls arrays. Each random index is (int)(Math.random() * n), which lies in 0 to n − 1, so
 * each array read needs at least n entries.
 */
package app.emoji;

import android.content.Context;

import app.config.ImageUrls;
import app.gallery.model.Article;
import app.gallery.model.KeyValue;
import app.gallery.model.SourceAndTime;
import app.gallery.model.Resource;
import app.gallery.model.TextItem;

import decoration.SummaryGenerator;

import app.emoji.model.ImageInfo;
import app.emoji.model.ImageSet;

import java.util.ArrayList;
import java.util.List;

public class MockDataFactory {

    /**
     * Filled by populateSessions; nothing here clears it, so each call appends two more sets.
     */
    public static final List<ImageSet> sessions = new ArrayList<>();

    /**
     * Returns at once; the sets reach sessions only after the new thread runs, and the thread is
     * neither kept nor joined.
     */
    public static void loadAsync() {
        (new Thread(MockDataFactory::populateSessions)).start();
    }

    /**
     * Appends exactly two sets: firstSetUrls with type 1, then secondSetUrls with type 2. Each
     * index array must be at least as long as its URL array.
     */
    public static void populateSessions() {
        for (int i = 0; i < 2; i++) {
            ImageSet session = new ImageSet();
            List<ImageInfo> list = new ArrayList<>();
            String[] urls;
            if (i == 0) {
                urls = ImageUrls.firstSetUrls;
                for (int j = 0; j < urls.length; j++) {
                    ImageInfo attachment = new ImageInfo();
                    attachment.setPath(urls[j]);
                    attachment.setIndex(ImageUrls.firstSetIndexes[j]);
                    list.add(attachment);
                }
                session.setType(1);
            } else {
                urls = ImageUrls.secondSetUrls;
                for (int j = 0; j < urls.length; j++) {
                    ImageInfo attachment = new ImageInfo();
                    attachment.setPath(urls[j]);
                    attachment.setIndex(ImageUrls.secondSetIndexes[j]);
                    list.add(attachment);
                }
                session.setType(2);
            }
            session.setImages(list);
            sessions.add(session);
        }
    }

    /**
     * Returns 0 to 19 comments. sampleUrls and sampleContents need at least 30 entries.
     */
    private static List<TextItem> randomComments(Context context) {
        List<TextItem> items = new ArrayList<>();
        int count = (int) (Math.random() * 20);
        for (int i = 0; i < count; i++) {
            TextItem object = new TextItem();
            // opt is 0 or 1 with even odds: 0 gives mode 0 with a title only, 1 gives mode 1 with
            // both title and subtitle.
            int opt = (int) (Math.random() * 100) % 2;
            if (opt == 0) {
                object.setMode(0);
                object.setTitle(ImageUrls.sampleUrls[(int) (Math.random() * 30)]);
            } else {
                object.setMode(1);
                object.setTitle(ImageUrls.sampleUrls[(int) (Math.random() * 30)]);
                object.setSubtitle(ImageUrls.sampleUrls[(int) (Math.random() * 30)]);
            }
            object.setBody(ImageUrls.sampleContents[(int) (Math.random() * 30)]);
            // render runs last, once the title, the optional subtitle and the body are all set on
            // the item.
            object.render(context);
            items.add(object);
        }
        return items;
    }

    public static List<Article> randomThreads(Context context) {
        List<Article> threads = new ArrayList<>();
        // Exactly 100 articles per call, each with its own random content.
        for (int i = 0; i < 100; i++) {
            Article object = new Article();
            // rand lies in 0 to 299 and is split into thirds, so view types 0, 1 and 2 each have
            // about a one in three chance; for example 150 gives type 1.
            int rand = (int) (Math.random() * 300);

            if (rand < 100) {
                object.setViewType(0);
            } else if (rand < 200) {
                object.setViewType(1);
            } else {
                object.setViewType(2);
            }
            object.setComments(randomComments(context));
            object.setPictures(randomPictures());
            // Praises & Summary
            List<KeyValue> praises = randomPraises();
            // The summary is built from the same praises list that is set on the next line.
            object.setSummary(SummaryGenerator.generate(context, praises));
            object.setPraises(praises);
            // headings needs 10 entries, and below sampleUrls needs 30 and names 50, matching the
            // multipliers of their indexes.
            object.setHeading(ImageUrls.headings[(int) (Math.random() * 10)]);
            Resource user = new Resource();
            user.setUrl(ImageUrls.sampleUrls[(int) (Math.random() * 30)]);
            user.setName(ImageUrls.names[(int) (Math.random() * 50)]);
            object.setUser(user);
            // Source and time
            SourceAndTime sourceAndTime = new SourceAndTime();
            // publishTimes needs 20 entries because this index runs from 0 to 19.
            sourceAndTime.setPublishTime(ImageUrls.publishTimes[(int) (Math.random() * 20)]);
            // r runs from 0 to 29. Values 0 to 19 pick a source, so sources needs 20
            // entries. Values 20 to 29, about one in three, leave it empty.
            int r = (int) (Math.random() * 30);
            if (r < 20) {
                sourceAndTime.setSource(ImageUrls.sources[r]);
            } else {
                sourceAndTime.setSource("");
            }
            object.setSourceAndTime(sourceAndTime);
            threads.add(object);
        }
        return threads;
    }

    private static List<String> randomPictures() {
        List<String> names = new ArrayList<>();
        // count starts in 0 to 8; 0 is raised to 1 and 8 to 9, so the list holds 1 to 7 or 9
        // names, never none and never 8.
        int count = (int) (Math.random() * 9);
        if (count == 0 || count == 8) count++;
        for (int i = 0; i < count; i++) {
            // Entries come from names, which needs 50 entries.
            names.add(ImageUrls.names[(int) (Math.random() * 50)]);
        }
        return names;
    }

    /**
     * Returns 0 to 19 praises, each with only its key set.
     */
    private static List<KeyValue> randomPraises() {
        List<KeyValue> links = new ArrayList<>();
        int count = (int) (Math.random() * 20);
        for (int i = 0; i < count; i++) {
            KeyValue link = new KeyValue();
            // The index runs from 0 to 29, so sampleUrls needs 30 entries.
            link.setKey(ImageUrls.sampleUrls[(int) (Math.random() * 30)]);
            links.add(link);
        }
        return links;
    }
}
