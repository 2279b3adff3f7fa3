/*
 * Scores how closely two strings match by their words, with lower numbers closer. Both strings are
 * split into sets of lowercase tokens. The score is 0 when the sets are equal. Otherwise the
 * longest token of the shorter string, if longer than four characters, is looked for among tokens
 * of the same length in the longer string: 1 for an exact token, 2 for one within edit distance 1.
 * The result is -1 when none of these hold. editDistance is the classic Levenshtein dynamic
 * program, also usable on its own.
 */
package ru.prilevex.personal_music_quiz;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class StringMatcher
{
    /**
     * dp[i][j] holds the fewest insertions, deletions and substitutions turning the first i chars
     * of first into the first j chars of second. Example: "kitten" to "sitting" gives 3.
     */
    static int editDistance(String first, String second)
    {
        int dp[][] = new int[first.length() + 1][second.length() + 1];

        for (int i = 0; i <= first.length(); i++) {
            for (int j = 0; j <= second.length(); j++) {
                if (i == 0) {
                    dp[i][j] = j;
                } else if (j == 0) {
                    dp[i][j] = i;
                } else {
                    dp[i][j] = minOf(dp[i - 1][j - 1] + (first.charAt(i - 1) == second.charAt(j - 1) ? 0 : 1), dp[i - 1][j] + 1,
                            dp[i][j - 1] + 1);
                }
            }
        }
        return dp[first.length()][second.length()];
    }


    /**
     * With no arguments it returns Integer.MAX_VALUE.
     */
    private static int minOf(int... numbers)
    {
        int min = Integer.MAX_VALUE;

        for(int number : numbers) {
            if(number < min) min = number;
        }

        return min;
    }

    private static Set<String> tokenize(String str)
    {
        if (str == null || str.length() == 0) {
            return null;
        }

        // Splits on underscores, hyphens and single whitespace characters after lowercasing, and
        // duplicates collapse. Example: "Hello  World-x" gives hello, world and x, with the empty
        // piece between the two spaces removed next.
        Set<String> strings = new HashSet<>(Arrays.asList(str.toLowerCase().split("[_\\-\\s]")));
        strings.remove("");

        return strings;
    }

    static int matchScore(String first, String second)
    {
        // Longer means more characters, not more tokens; on a tie the second string counts as the
        // longer one.
        boolean firstIsLonger = first.length() > second.length();
        Set<String> longerTokens = firstIsLonger ? tokenize(first) : tokenize(second);
        Set<String> shorterTokens = firstIsLonger ? tokenize(second) : tokenize(first);

        // Order, case and separators don't matter: "Foo Bar" and "bar_foo" score 0.
        if (longerTokens.equals(shorterTokens)) {
            return 0;
        }

        // On equal lengths the first token met in HashSet iteration wins, and that order is
        // unspecified.
        String longestWord = "";

        for (String each : shorterTokens) {
            if (longestWord.length() < each.length()) {
                longestWord = each;
            }
        }

        // Only words longer than four characters count, so a word such as "love" can never score 1
        // or 2.
        if (longestWord.length() > 4) {
            List<String> similarWords = new ArrayList<>();

            for (String each : longerTokens) {
                // Only same-length words are compared, so an edit distance below 2 here means
                // exactly one substituted character. Example: "hello" against "hallo" scores 2.
                if (longestWord.length() == each.length()) {
                    if (longestWord.equals(each)) {
                        return 1;
                    }

                    similarWords.add(each);
                }
            }

            for (String each : similarWords) {
                if (editDistance(each, longestWord) < 2) {
                    return 2;
                }
            }
        }

        return -1;
    }
}
