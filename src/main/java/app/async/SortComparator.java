/*
 * Comparator whose ordering is chosen by kind. It covers byte arrays, ranked, scored and timed
 * entries, named elements, files, thumbnails, integers, lists of track candidates, track formats
 * and sized items. Kinds 11, 13 and 14 work together: kind 11 uses kinds 13 and 14 to pick the
 * best format in each list, then chains further comparisons, so those two kinds must keep their
 * meanings.
 */
package app.async;

import util.Element;
import util.NamedElement;

import thumbs.Thumbnail;

import filenames.FileNaming;

import layout.SizedItem;

import media.ScoredEntry;
import media.TimedEntry;

import ranking.RankedItem;

import trackselection.TrackFormat;
import trackselection.TrackInfo;
import trackselection.TrackOption;
import trackselection.TrackParameters;
import trackselection.TrackScore;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ordering.ActiveChain;
import ordering.CompareChain;
import ordering.ValueOrdering;

public final class SortComparator implements Comparator {

    public final int kind;

    public SortComparator(int typeIndex) {
        this.kind = typeIndex;
    }

    @Override
    public final int compare(Object arg0, Object arg1) {
        switch (kind) {
            case 0: {
                // Kind 0: a shorter array sorts first whatever its contents. Equal-length arrays
                // are ordered by the first differing byte, compared signed. For example, (byte)
                // 0x80 is -128 and sorts before 0x01.
                byte[] first = (byte[]) arg0;
                byte[] second = (byte[]) arg1;

                if (first.length != second.length)
                    return first.length - second.length;
                for (int i = 0; i < first.length; i++) {
                    if (first[i] != second[i])
                        return first[i] - second[i];
                }
                return 0;
            }
            case 1: {
                RankedItem rer1 = (RankedItem) arg0;
                RankedItem rer2 = (RankedItem) arg1;
                // Kind 1: arguments are swapped, so higher rank comes first.
                return Integer.compare(rer2.rank, rer1.rank);
            }
            case 2: {
                ScoredEntry rank1 = (ScoredEntry) arg0;
                ScoredEntry rank2 = (ScoredEntry) arg1;
                return Integer.compare(rank1.entry.priority, rank2.entry.priority);
            }
            case 3: {
                TimedEntry e1 = (TimedEntry) arg0;
                TimedEntry e2 = (TimedEntry) arg1;
                // Kind 3: older timestamps come first.
                return Long.compare(e1.timestamp, e2.timestamp);
            }
            case 4: {
                Element bi1 = (Element) arg0;
                Element bi2 = (Element) arg1;
                return ((NamedElement) bi1).name.compareTo(((NamedElement) bi2).name);
            }
            case 5: {
                File f1 = (File) arg0;
                File f2 = (File) arg1;
                // Kind 5: file names in reverse lexicographic order.
                return f2.getName().compareTo(f1.getName());
            }
            case 6: {
                File f1 = (File) arg0;
                File f2 = (File) arg1;
                // Kind 6 compares only the first prefixLength characters of each name. A name
                // shorter than that throws StringIndexOutOfBoundsException.
                String fname1 = f1.getName();
                int prefixLength = FileNaming.prefixLength;

                return fname1.substring(0, prefixLength).compareTo(f2.getName().substring(0, prefixLength));
            }
            case 7: {
                Thumbnail thumbnail1 = (Thumbnail) arg0;
                Thumbnail thumbnail2 = (Thumbnail) arg1;
                // Kind 7: higher order comes first. Subtraction can overflow for values far apart.
                return (thumbnail2.order - thumbnail1.order);
            }
            case 8: {
                Integer first = (Integer) arg0;
                Integer second = (Integer) arg1;

                // Kind 8: -1 sorts before every other value, and the rest sort ascending. For
                // example, [3, -1, 1] becomes [-1, 1, 3].
                return first == -1 ? second == -1 ? 0 : -1 : second == -1 ? 1 : first - second;
            }
            case 9: {
                List ls1 = (List) arg0;
                List ls2 = (List) arg1;
                // Kind 9 orders lists by the level of their first element, so an empty list
                // throws.
                final TrackInfo elevationLevel1 = ((TrackInfo) ls1.get(0));
                final TrackInfo elevationLevel2 = ((TrackInfo) ls2.get(0));
                return Integer.compare(elevationLevel1.level, elevationLevel2.level);
            }
            case 10: {
                List t1 = (List) arg0;
                List t2 = (List) arg1;
                // Kind 10 compares lists by their highest score. Collections.max throws on an
                // empty list.
                return ((TrackScore) Collections.max(t1))
                        .compareScore((TrackScore) Collections.max(t2));
            }
            case 11: {
                List l1 = ((List) arg0);
                List l2 = ((List) arg1);
                // Kind 11 first compares the two lists' best formats under kind 13. It then chains
                // a comparison of list sizes and of the best formats picked under kind 14.
                int min1 =
                        TrackFormat.compareFormats((TrackFormat) Collections.max(l1, new SortComparator(13)),
                                (TrackFormat) Collections.max(l2, new SortComparator(13)));
                TrackFormat min2 =
                        (TrackFormat) Collections.max(l1, new SortComparator(14));
                TrackFormat max2 =
                        (TrackFormat) Collections.max(l2, new SortComparator(14));

                return ActiveChain.classify(min1)
                        .compareInts(l1.size(), l2.size())
                        .compareWith(min2, max2, new SortComparator(14))
                        .result();
            }
            case 12: {
                List mts1 = ((List) arg0);
                List mts2 = ((List) arg1);

                TrackOption t1 = (TrackOption) (mts1.get(0));
                TrackOption t2 = (TrackOption) (mts2.get(0));
                // Kind 12 compares lists by their first option only.
                return t1.compareOption((TrackOption) t2);
            }
            case 13:
                return TrackFormat.compareFormats((TrackFormat) arg0, (TrackFormat) arg1);
            case 14: {
                final ValueOrdering parent;
                // The direction depends only on the first argument. If that format is within
                // limits and supported, the natural ordering is used; otherwise the reversed one
                // is used. Either way, it is applied to the primary and then the secondary score.
                if (((TrackFormat) arg0).withinLimits && ((TrackFormat) arg0).supported) {
                    parent = TrackParameters.ORDERING;
                } else {
                    parent = TrackParameters.ORDERING.reversed();
                }
                final CompareChain f = CompareChain.START;
                ((TrackFormat) arg0).parameters.getClass();
                return f.compareWith(((TrackFormat) arg0).primaryScore, ((TrackFormat) arg1).primaryScore, parent)
                        .compareWith(((TrackFormat) arg0).secondaryScore, ((TrackFormat) arg1).secondaryScore, parent)
                        .result();
            }
            case 15: {
                SizedItem t1 = (SizedItem) arg0;
                SizedItem t2 = (SizedItem) arg1;
                // Kind 15: ascending by index.
                return t1.index - t2.index;
            }
            default: {
                SizedItem t1 = (SizedItem) arg0;
                SizedItem t2 = (SizedItem) arg1;
                // Any other kind orders by weight ascending. Float.compare puts NaN last and -0.0
                // before 0.0.
                return Float.compare(t1.weight, t2.weight);
            }
        }
    }
}
