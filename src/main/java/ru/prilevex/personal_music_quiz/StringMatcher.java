package ru.prilevex.personal_music_quiz;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class StringMatcher
{
    /**
     * Levenshtein distance: the least number of single-character inserts, deletes and swaps that
     * turn one string into the other, such as 2 from "abc" to "axcd".
     */
    static int editDistance(String sub, String track)
    {
        int dp[][] = new int[sub.length() + 1][track.length() + 1];

        for (int i = 0; i <= sub.length(); i++) {
            for (int j = 0; j <= track.length(); j++) {
                if (i == 0) {
                    dp[i][j] = j;
                } else if (j == 0) {
                    dp[i][j] = i;
                } else {
                    dp[i][j] = minOf(dp[i - 1][j - 1] + (sub.charAt(i - 1) == track.charAt(j - 1) ? 0 : 1), dp[i - 1][j] + 1,
                            dp[i][j - 1] + 1);
                }
            }
        }
        return dp[sub.length()][track.length()];
    }


    private static int minOf(int... numbers)
    {
        int min = Integer.MAX_VALUE;

        for(int number : numbers) {
            if(number < min) min = number;
        }

        return min;
    }

    /**
     * Lowercases and splits on underscores, hyphens and whitespace into a set of distinct words,
     * dropping the empty pieces left by repeated separators; gives null for null or empty input.
     */
    private static Set<String> tokenize(String str)
    {
        if (str == null || str.length() == 0) {
            return null;
        }

        Set<String> strings = new HashSet<>(Arrays.asList(str.toLowerCase().split("[_\\-\\s]")));
        strings.remove("");

        return strings;
    }

    /**
     * Returns 0 for identical word sets, 1 if the longest word (over 4 letters) of the shorter
     * string appears exactly in the longer one, 2 if a same-length word is within one edit of it,
     * else -1.
     */
    static int matchScore(String track, String sub)
    {
        boolean trackIsLonger = track.length() > sub.length();
        // An empty string tokenizes to null, so the equals and loops below need both strings
        // non-empty.
        Set<String> longerTokens = trackIsLonger ? tokenize(track) : tokenize(sub);
        Set<String> shorterTokens = trackIsLonger ? tokenize(sub) : tokenize(track);

        if (longerTokens.equals(shorterTokens)) {
            return 0;
        }

        String longestTag = "";

        for (String each : shorterTokens) {
            if (longestTag.length() < each.length()) {
                longestTag = each;
            }
        }

        if (longestTag.length() > 4) {
            List<String> similarWords = new ArrayList<>();

            for (String each : longerTokens) {
                if (longestTag.length() == each.length()) {
                    if (longestTag.equals(each)) {
                        return 1;
                    }

                    similarWords.add(each);
                }
            }

            for (String each : similarWords) {
                if (editDistance(each, longestTag) < 2) {
                    return 2;
                }
            }
        }

        return -1;
    }
}
