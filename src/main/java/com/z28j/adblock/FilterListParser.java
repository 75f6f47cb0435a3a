/*
 * Turns Adblock Plus style filter text, read from a file, a stream, a URL or a string, into a
 * FilterList that holds header metadata from comment lines plus network and element-hiding rules.
 * RuleFactory classifies each trimmed, non-empty line. Each rule type parses its own syntax in its
 * constructor, so later matching only reads precomputed fields. RuleGroup sorts network rules into
 * block and exception lists. RuleLookup and DomainRules collect the groups or nodes for a host by
 * probing a caller-built map with each dotted suffix of that host, and NetworkRule.matches then
 * tests candidate rules, where the first hit wins.
 */
package com.z28j.adblock;

import android.text.TextUtils;

import com.z28j.gson.model.AdBlockConfig;
import com.z28j.mango.util.JsonUtils;
import com.z28j.mango.util.LogUtils;
import com.z28j.mango.util.Md5Utils;
import com.z28j.mango.util.FileUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Parses Adblock Plus style filter lists into comment, network and element-hiding rules.
 */
public class FilterListParser {
  /**
   * Log tag used for the line count printed after each parse.
   */
  private static final String TAG = "a";

  /**
   * Returns null when the file does not exist or when reading fails, since any exception is
   * swallowed here. Otherwise all lines are parsed with meta off, so every rule is kept.
   */
  public static FilterList parseFile(File file) {
    if (!file.exists()) {
      return null;
    }
    InputStream input = null;
    try {
      input = new FileInputStream(file);
      return parseStream(input, false);
    } catch (Exception e) {
      //ignore me.
    } finally {
      // Closing here covers the return inside the try as well as the exception path.
      FileUtils.closeQuietly(input);
    }
    return null;
  }

  /**
   * Reads the stream line by line, fills metadata from recognised comment headers and appends
   * network and hiding rules in the order read. Any Throwable, including one from a rule
   * constructor, makes the whole result null instead of a partial list, and the reader is closed
   * either way.
   */
  public static FilterList parseStream(InputStream input, boolean meta) {
    BufferedReader reader = null;
    boolean success = true;
    int lineNumber = 0;
    FilterList filter = new FilterList();
    try {
      reader = new BufferedReader(new InputStreamReader(input));
      lineNumber = 0;
      String line;
      while ((line = reader.readLine()) != null) {
        // Lines are trimmed first, so leading and trailing spaces never reach the rule text and
        // whitespace-only lines are skipped.
        line = line.trim();
        if (TextUtils.isEmpty(line)) {
          continue;
        }
        // Counts only non-empty lines, comments included, so blank lines do not move the meta
        // cutoff.
        lineNumber++;
        Rule rule = RuleFactory.create(line);
        if (rule == null) {
          continue;
        }
        if (rule.kind == Rule.COMMENT_RULE_KIND) {
          CommentRule commentRule = (CommentRule) rule;
          // A comment such as '! Expires: 4 days' arrives here with type TYPE_EXPIRES and text '4
          // days', which getExpiryMillis later parses. TYPE_REDIRECT and TYPE_UNKNOWN comments
          // fall through every branch and are not stored.
          if (commentRule.type == CommentRule.TYPE_HEADER) {
            filter.title = commentRule.text;
          } else if (commentRule.type == CommentRule.TYPE_EXPIRES) {
            filter.expires = commentRule.text;
          } else if (commentRule.type == CommentRule.TYPE_HOMEPAGE) {
            filter.homepage = commentRule.text;
          } else if (commentRule.type == CommentRule.TYPE_VERSION) {
            filter.version = commentRule.text;
          } else if (commentRule.type == CommentRule.TYPE_LAST_MODIFIED) {
            filter.lastModified = commentRule.text;
          }
        } else if (rule.kind == Rule.NETWORK_RULE_KIND) {
          // when only the header is wanted, stop reading at the first rule past line 30
          if (meta && lineNumber > 30) {
            break;
          }
          filter.getRules().add(rule);
        } else if (rule.kind == Rule.ELEMENT_HIDE_RULE_KIND) {
          if (meta && lineNumber > 30) {
            break;
          }
          filter.getRules().add(rule);
        }
      }
    } catch (Throwable e) {
      // Parsing is all-or-nothing: a failure on any line discards the rules already collected,
      // because the method then returns null.
      success = false;
      LogUtils.logException(e);
    } finally {
      FileUtils.closeQuietly(reader);
    }
    LogUtils.info(TAG, " line:" + lineNumber);
    return success ? filter : null;
  }

  /**
   * Opens the URL with a 10 second connect timeout and parses it in meta mode, so the result holds
   * the header fields and only the rules before the cutoff in parseStream. Returns null on any
   * exception, including a malformed url.
   */
  public static FilterList parseUrl(String url) {
    InputStream input = null;
    FilterList filter = null;
    try {
      URL requestUrl = new URL(url);
      URLConnection connection = requestUrl.openConnection();
      connection.setConnectTimeout(10000);
      connection.connect();
      input = connection.getInputStream();
      if (input != null) {
        filter = parseStream(input, true);
      }
    } catch (Exception e) {
      //ignore me
    } finally {
      FileUtils.closeQuietly(input);
    }
    return filter;
  }

  /**
   * Null or empty text gives an empty FilterList rather than null. Other text is encoded as UTF-8
   * bytes and parsed in full, and any failure returns null.
   */
  public static FilterList parseText(String text) {
    if (TextUtils.isEmpty(text)) {
      return new FilterList();
    }
    ByteArrayInputStream input = null;
    try {
      input = new ByteArrayInputStream(text.getBytes("UTF-8"));
      return parseStream(input, false);
    } catch (Throwable e) {
      //ignore me
    } finally {
      FileUtils.closeQuietly(input);
    }
    return null;
  }

  /**
   * Base of all parsed lines. rawText and its digest stay fixed, while text starts as the raw line
   * and is cut down by each subclass constructor to the part it matches on, for example the
   * selector of a hiding rule. disabled marks rules whose matcher could not be built.
   */
  public static abstract class Rule {
    public static final int COMMENT_RULE_KIND = 0;
    public static final int NETWORK_RULE_KIND = 1;
    public static final int ELEMENT_HIDE_RULE_KIND = 2;
    public final String rawText;
    public final String normalizedText;
    public final int kind;
    public String text;
    public boolean disabled = false;

    public Rule(String text, int kind) {
      this.rawText = text;
      // The digest covers the whole raw line, so two lines that differ only in options or in case
      // get different values.
      this.normalizedText = Md5Utils.md5Hex(this.rawText);
      this.text = this.rawText;
      this.kind = kind;
    }

    /**
     * Accepts every text. Both rule tests below call it before their own checks.
     */
    public static boolean isValid(String text) {
      return true;
    }
  }

  public static class RuleFactory {
    /**
     * Order matters here. Anything starting with '!' is a comment even if it contains '##'. Next,
     * any '##', '#@#' or '#?#' makes a hiding rule. Every remaining line becomes a network rule,
     * since isNetworkRule accepts whatever the other two tests reject.
     */
    public static Rule create(String text) {
      if (CommentRule.isComment(text)) {
        return new CommentRule(text);
      } else if (ElementHideRule.isElementHideRule(text)) {
        return new ElementHideRule(text);
      } else if (NetworkRule.isNetworkRule(text)) {
        return new NetworkRule(text);
      }
      return null;
    }
  }

  /**
   * Header line of a list. type comes from the first known '! Name:' prefix, and text keeps the
   * trimmed value after it.
   */
  public static class CommentRule extends Rule {
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_HOMEPAGE = 1;
    public static final int TYPE_HEADER = 2;
    public static final int TYPE_EXPIRES = 3;
    public static final int TYPE_REDIRECT = 4;
    public static final int TYPE_VERSION = 5;
    public static final int TYPE_LAST_MODIFIED = 6;

    public final int type;

    public CommentRule(String text) {
      super(text, COMMENT_RULE_KIND);
      Map<String, Integer> tags = new HashMap<String, Integer>();
      tags.put("! Homepage:", TYPE_HOMEPAGE);
      tags.put("! Title:", TYPE_HEADER);
      tags.put("! Expires:", TYPE_EXPIRES);
      tags.put("! Redirect:", TYPE_REDIRECT);
      tags.put("! Version:", TYPE_VERSION);
      tags.put("! Last modified:", TYPE_LAST_MODIFIED);

      // The prefixes are distinct and none is a prefix of another, so the HashMap's iteration
      // order cannot change which type is picked. Matching is case-sensitive, so '! title:' is not
      // a header. With no match, type is TYPE_UNKNOWN and text is the line without its leading
      // '!': '! Some note' becomes 'Some note'.
      Iterator<String> iterator = tags.keySet().iterator();
      String key;
      String comment;
      while (true) {
        if (!iterator.hasNext()) {
          type = TYPE_UNKNOWN;
          comment = this.text.substring(1);
          break;
        }
        key = iterator.next();
        if (this.text.startsWith(key)) {
          type = tags.get(key);
          comment = this.text.substring(key.length());
          break;
        }
      }
      this.text = comment.trim();
    }

    public static boolean isComment(String text) {
      return text.startsWith("!");
    }
  }

  /**
   * Element-hiding rule of the form 'domains##selector'. '#@#' marks an exception and '#?#' an
   * extended rule. After construction, text holds only the selector and domains holds the
   * comma-separated specs found before the marker.
   */
  public static class ElementHideRule extends Rule {
    public boolean isException = false;
    public DomainSpec[] domains;
    public boolean isExtended = false;

    public ElementHideRule(String text) {
      super(text, ELEMENT_HIDE_RULE_KIND);
      // Marker length: 2 for '##', raised to 3 below for '#@#' and '#?#'.
      int len = 2;
      int index = this.text.indexOf("##");
      // '##' is searched first, so a line containing both '##' and another marker is read as a
      // plain hiding rule. When the rule is built through RuleFactory, one of the three markers is
      // present, so the '#?#' search cannot come back negative.
      if (index < 0) {
        index = this.text.indexOf("#@#");
        if (index >= 0) {
          this.isException = true;
        } else {
          index = this.text.indexOf("#?#");
          this.isExtended = true;
        }
      }

      // Example: 'example.com,~ads.example.com##.banner' gives domains example.com and negated
      // ads.example.com, and text '.banner'. An index of 0, as in '##.banner', leaves domains
      // null.
      if (index > 0) {
        String[] items = this.text.substring(0, index).split(",");
        this.domains = new DomainSpec[items.length];
        for (int i = 0; i < items.length; i++) {
          String d = items[i];
          this.domains[i] = new DomainSpec(d);
        }
      }

      if (this.isException || this.isExtended) {
        ++len;
        this.text = this.text.substring(index + len);
      } else {
        this.text = this.text.substring(index + len);
      }
    }

    /**
     * Checks only that a marker appears somewhere in the text, not where it appears. Comment lines
     * are excluded first.
     */
    public static boolean isElementHideRule(String text) {
      if (!Rule.isValid(text)) {
        return false;
      } else if (CommentRule.isComment(text)) {
        return false;
      }
      if (text.contains("##") || text.contains("#@#") || text.contains("#?#")) {
        return true;
      }
      return false;
    }
  }

  /**
   * One domain entry from a hiding rule or from a domain= option. A leading '~' sets negated and
   * is removed. dottedDomain, the domain with a leading dot, lets matchesSuffix accept subdomains
   * without accepting names that merely end in the same letters.
   */
  public static class DomainSpec {
    public boolean negated = false;
    public String domain;
    public String dottedDomain;
    private final String raw;

    public DomainSpec(String raw) {
      this.raw = raw;
      if (raw.startsWith("~")) {
        this.negated = true;
        raw = raw.substring(1);
      }
      this.domain = raw;
      this.dottedDomain = "." + this.domain;
    }
  }

  /**
   * Request-blocking rule. The constructor strips '@@', the '$' options, the anchors and, for
   * '/.../' rules, the slashes. This leaves text as the bare pattern, which is split on '*' into
   * patternParts. matches then combines the type, domain and third-party options with either the
   * compiled regex or a part-by-part search.
   */
  public static class NetworkRule extends Rule {
    public boolean hasUnknownOption = false;
    public boolean isException = false;
    public boolean isRegex = false;
    public boolean isDomainAnchor = false;
    public String domain = null;
    public boolean isStartAnchor = false;
    public boolean isEndAnchor = false;
    public boolean hasSeparator = false;
    public boolean endsWithSeparator = false;
    public String[] patternParts;
    public Option matchCaseOption;
    public DomainOption domainOption;
    public NegatableOption thirdPartyOption;
    public NegatableOption documentOption;
    public NegatableOption scriptOption;
    public NegatableOption imageOption;
    public NegatableOption styleSheetOption;
    public NegatableOption subdocumentOption;
    public NegatableOption popupOption;
    public NegatableOption xmlHttpOption;
    public static final String[] PROTOCOLS = new String[]{"http://", "https://"};
    public DomainMatcher domainMatcher;
    private Pattern regex;

    public NetworkRule(String text) {
      super(text, NETWORK_RULE_KIND);
      String wildcard;
      String[] parts;

      int i;
      int optIndex;
      if (this.text.startsWith("@@")) {
        this.isException = true;
        this.text = this.text.substring(2);
      }
      // The last '$' starts the option list, so an earlier '$' stays in the pattern. For a rule
      // starting with '/', a '$' directly followed by '/' is taken as part of a regular
      // expression, as in '/ads$/', and no options are parsed.
      optIndex = this.text.lastIndexOf('$');
      if (optIndex >= 0) {
        if (this.text.startsWith("/") && optIndex + 1 < this.text.length()
            && this.text.charAt(optIndex + 1) == '/') {
          optIndex = -1;
        } else {
          wildcard = this.text.substring(optIndex + 1);
          this.text = this.text.substring(0, optIndex);
          // Options are separated by commas. A trailing or doubled comma yields an empty piece,
          // for which OptionParser returns null, and that piece is skipped. If a type appears
          // twice, the last one wins. Options that OptionParser does not know, including
          // subdocument, popup and xmlhttprequest, come back as TYPE_STRING and set
          // hasUnknownOption, so RuleGroup.addRule leaves such rules out.
          parts = wildcard.split(",");
          for (i = 0; i < parts.length; ++i) {
            wildcard = parts[i];
            Option option = OptionParser.create(wildcard);
            if (option != null) {
              if (option.type == Option.TYPE_DOMAIN) {
                this.domainOption = (DomainOption) option;
              } else if (option.type == Option.TYPE_THIRD_PARTY) {
                this.thirdPartyOption = (NegatableOption) option;
              } else if (option.type == Option.TYPE_MATCH_CASE) {
                this.matchCaseOption = option;
              } else if (option.type == Option.TYPE_DOCUMENT) {
                this.documentOption = (NegatableOption) option;
              } else if (option.type == Option.TYPE_SCRIPT) {
                this.scriptOption = (NegatableOption) option;
              } else if (option.type == Option.TYPE_IMAGE) {
                this.imageOption = (NegatableOption) option;
              } else if (option.type == Option.TYPE_STYLESHEET) {
                this.styleSheetOption = (NegatableOption) option;
              } else if (option.type == Option.TYPE_SUBDOCUMENT) {
                this.subdocumentOption = (NegatableOption) option;
              } else if (option.type == Option.TYPE_POPUP) {
                this.popupOption = (NegatableOption) option;
              } else if (option.type == Option.TYPE_XML_HTTP_REQUEST) {
                this.xmlHttpOption = (NegatableOption) option;
              } else {
                this.hasUnknownOption = true;
              }
            }
          }
        }
      }

      // A rule is a regular expression only when it both starts and ends with '/' once the options
      // are removed. When options were present, text now ends at optIndex, so the character at
      // optIndex - 1 is its last one.
      if (this.text.startsWith("/")) {
        if (optIndex < 0) {
          if (this.text.endsWith("/")) {
            this.isRegex = true;
          }
        } else if (this.text.charAt(optIndex - 1) == '/') {
          this.isRegex = true;
        }
      }

      if (!this.isRegex) {
        // Without match-case the pattern is lowercased. findPattern compares the target as given,
        // with no case folding of its own.
        if (this.matchCaseOption == null) {
          this.text = this.text.toLowerCase();
        }
        // For '||ads.example.com^', the loop stops at '^', the first character isUrlChar rejects:
        // domain becomes 'ads.example.com' and text becomes '^'. When every character passes, as
        // in '||example.com', the whole text becomes the domain and text becomes empty. '*'
        // passes, so it stays in the domain and puts DomainMatcher in wildcard mode. A bare '||'
        // leaves domain null, and matches then uses the plain search.
        if (this.text.startsWith("||")) {
          this.text = this.text.substring(2);
          this.isDomainAnchor = true;
          for (i = 0; i < this.text.length(); ++i) {
            if (!FilterListParser.isUrlChar(this.text.charAt(i))) {
              this.domain = this.text.substring(0, i);
              this.domainMatcher = new DomainMatcher(this.domain);
              this.text = this.text.substring(i);
              this.isStartAnchor = true;
              break;
            }
            if (i == this.text.length() - 1) {
              this.domain = this.text.substring(0);
              this.domainMatcher = new DomainMatcher(this.domain);
              this.text = "";
              this.isStartAnchor = true;
              break;
            }
          }
        } else if (this.text.startsWith("|")) {
          this.text = this.text.substring(1);
          // The pattern keeps its protocol: it is matched from the start of the full address.
          this.isStartAnchor = true;
        }
        if (this.text.endsWith("|")) {
          this.text = this.text.substring(0, this.text.length() - 1);
          this.isEndAnchor = true;
        }
        // Java's split drops trailing empty strings, and an empty text gives one empty part. So
        // 'a**b' yields ['a', '', 'b'], and '||example.com' yields [''], which findPattern reports
        // at the start index.
        this.patternParts = this.text.split("\\*");
        // hasSeparator switches findPattern to its character-by-character search, in which '^'
        // matches separator characters. endsWithSeparator also lets a final '^' match just past
        // the end of the text.
        if (this.text.contains("^")) {
          this.hasSeparator = true;
        }
        if (this.text.endsWith("^")) {
          this.endsWithSeparator = true;
        }
      } else {
        // Strips the enclosing slashes, so '/ad[0-9]+/' compiles 'ad[0-9]+', case-insensitively
        // unless match-case was given. A pattern that fails to compile disables the rule, and
        // matches then returns false for it.
        this.text = this.text.substring(1, this.text.length() - 1);
        try {
          if (this.matchCaseOption == null) {
            this.regex = Pattern.compile(this.text, Pattern.CASE_INSENSITIVE);
          } else {
            this.regex = Pattern.compile(this.text);
          }
        } catch (PatternSyntaxException e) {
          this.disabled = true;
        }
      }
    }

    /**
     * Returns the first index at or after start where pattern occurs, or -1. Without '^' in the
     * rule this is plain indexOf. Otherwise, when the rule ends in '^', the text is treated as one
     * character longer, and that extra position matches only '^'. Example: for 'x/ads' (length 5)
     * and pattern 'ads^', the end position is 6. 'a', 'd' and 's' match at 2 to 4 and '^' takes
     * virtual position 5, so the result is 2.
     */
    private int findPattern(FilterText testString, String pattern, int start) {
      if (!this.hasSeparator) {
        return testString.indexOf(pattern, start);
      } else {
        int testStringLength = testString.length();
        int testStringEndPos = this.endsWithSeparator ? testStringLength + 1 : testStringLength;
        int patternLength = pattern.length();
        // At or past the end only an empty pattern can match, and it is reported at the end
        // position.
        if (start >= testStringEndPos) {
          return patternLength != 0 ? -1 : testStringEndPos;
        } else {
          if (start < 0) {
            start = 0;
          }
          if (patternLength == 0) {
            return start;
          }
          char firstChar = pattern.charAt(0);
          // Last start position where the whole pattern still fits before the end position.
          int firstCharStartMax = testStringEndPos - patternLength + 0;
          int firstCharStartPos = start + 0;
          while (true) {
            if (firstCharStartPos > firstCharStartMax) {
              return -1;
            }

            // Skips ahead to the next position whose character matches the pattern's first
            // character, and leaves the loop when none is left.
            if (!charMatchesAt(testString, testStringEndPos, firstCharStartPos, firstChar)) {
              ++firstCharStartPos;
              while (firstCharStartPos <= firstCharStartMax
                  && !charMatchesAt(testString, testStringEndPos, firstCharStartPos, firstChar)) {
                ++firstCharStartPos;
              }

              if (firstCharStartPos > firstCharStartMax) {
                break;
              }
            }

            // Compares the remaining patternLength - 1 characters one by one. Reaching
            // stringEndPos means all of them matched; otherwise the scan resumes one position
            // after the current start.
            int stringStartPos = firstCharStartPos + 1;
            int stringEndPos = stringStartPos + patternLength - 1;
            int patternPos = 1;

            while (stringStartPos < stringEndPos
                && stringMatchesAt(testString, testStringEndPos, stringStartPos, pattern,
                patternPos)) {
              ++stringStartPos;
              ++patternPos;
            }

            if (stringStartPos == stringEndPos) {
              return firstCharStartPos - 0;
            }

            ++firstCharStartPos;
          }

          return -1;
        }
      }
    }

    /**
     * Equal characters match. A '^' in the pattern also matches any character isSeparatorChar
     * accepts, such as '/', '?' or ':'.
     */
    private static boolean charMatches(char target, char pattern) {
      if (target == pattern) {
        return true;
      } else {
        return pattern == '^' && FilterListParser.isSeparatorChar(target);
      }
    }

    /**
     * The virtual position one past the real text exists only when the rule ends in '^', and there
     * only a '^' pattern character matches. This also keeps charAt from reading past the string.
     */
    private boolean charMatchesAt(FilterText testString, int testStringEndPos, int index,
                                  char patternChar) {
      if (!this.endsWithSeparator || index != testStringEndPos - 1) {
        return charMatches(testString.charAt(index), patternChar);
      } else {
        return patternChar == 94;
      }
    }

    /**
     * Same rule as charMatchesAt, applied to the pattern character at patternIndex.
     */
    private boolean stringMatchesAt(FilterText testString, int testStringEndPos, int index,
                                    String pattern, int patternIndex) {
      if (!this.endsWithSeparator || index != testStringEndPos - 1) {
        return charMatches(testString.charAt(index), pattern.charAt(patternIndex));
      } else {
        return pattern.charAt(patternIndex) == 94;
      }
    }

    /**
     * Accepts every non-comment line without a hiding marker, so lines of any other shape become
     * network rules.
     */
    public static boolean isNetworkRule(String text) {
      if (!Rule.isValid(text)) {
        return false;
      } else if (CommentRule.isComment(text)) {
        return false;
      } else if (ElementHideRule.isElementHideRule(text)) {
        return false;
      }
      return true;
    }

    /**
     * Decides whether this rule applies to one request. targetString feeds the regex, and target
     * feeds the plain search. domainString feeds DomainMatcher and domain feeds the part search in
     * the '||' branch. documentDomain serves domain= and documentHost serves third-party. Type
     * options are checked first, then the domain option, then third-party, then the pattern, and
     * any failed check returns false at once.
     */
    public boolean matches(FilterText target, String targetString, FilterText domain,
                           String domainString, String documentDomain, String documentHost,
                           int type) {
      if (this.disabled) {
        return false;
      } else {
        int i;
        // Each type option checks the request type code. Plain options together let only their
        // codes through (document 1, script 2, image 3, stylesheet 4), and a '~' option rejects
        // only that code.
        boolean hasTypeOption = false;
        boolean typeMatched = false;
        if (this.documentOption != null) {
          if (this.documentOption.negated) {
            if (type == 1) {
              return false;
            }
          } else {
            hasTypeOption = true;
            typeMatched |= type == 1;
          }
        }

        if (this.scriptOption != null) {
          if (this.scriptOption.negated) {
            if (type == 2) {
              return false;
            }
          } else {
            hasTypeOption = true;
            typeMatched |= type == 2;
          }
        }

        if (this.imageOption != null) {
          if (this.imageOption.negated) {
            if (type == 3) {
              return false;
            }
          } else {
            hasTypeOption = true;
            typeMatched |= type == 3;
          }
        }

        if (this.styleSheetOption != null) {
          if (this.styleSheetOption.negated) {
            if (type == 4) {
              return false;
            }
          } else {
            hasTypeOption = true;
            typeMatched |= type == 4;
          }
        }

        // Example: with '$script,image' and type 3, both flags are true and matching goes on; with
        // type 1 it stops here. A rule with only '~script' leaves hasTypeOption false and lets
        // every code except 2 through.
        if (hasTypeOption && !typeMatched) {
          return false;
        }

        // A null documentDomain fails any domain= option, because DomainOption.matches returns
        // false for it.
        if (this.domainOption != null && !this.domainOption.matches(documentDomain)) {
          return false;
        } else {
          // The request counts as same-party when domainString is documentHost or a subdomain of
          // it. "third-party" rejects those requests, and "~third-party" rejects all others.
          if (this.thirdPartyOption != null) {
            boolean sameParty = matchesSuffix(domainString, documentHost, "." + documentHost);
            if (this.thirdPartyOption.negated) {
              if (!sameParty) {
                return false;
              }
            } else if (sameParty) {
              return false;
            }
          }

          Option caseSensitity = this.matchCaseOption;
          // The regex is tested with find, so it may match anywhere in targetString.
          if (this.isRegex) {
            if (this.regex == null) {
              return false;
            }
            Matcher m = this.regex.matcher(targetString);
            return m.find();
          } else if (this.isDomainAnchor && this.domain != null && this.domainMatcher != null) {
            // domainString must be the anchored domain or one of its subdomains, or fit its
            // wildcard parts. Only then is the rest of the pattern searched, and it is searched in
            // the domain text rather than in target.
            if (!this.domainMatcher.matches(domainString)) {
              return false;
            } else if (domain == null) {
              return false;
            } else {
              target = domain;
              int startIndex = 0;

              // Parts must appear in order without overlapping, because each search starts where
              // the previous part ended. With a start anchor, the first part must sit exactly at
              // index 0.
              for (i = 0; i < this.patternParts.length; ++i) {
                String patternPart = this.patternParts[i];
                int matchIndex = this.findPattern(target, patternPart, startIndex);
                if (matchIndex < 0) {
                  return false;
                }

                if (i == 0 && this.isStartAnchor && matchIndex > startIndex) {
                  return false;
                }

                // With an end anchor, the last part must end at the end of the text. If its first
                // hit lies earlier, it is searched again from the last place it could fit. For
                // parts ['ad', '.js'] on 'ad.js.js', '.js' is first found at 2, then searched
                // again from 5 and found there, so the rule matches.
                if (i == this.patternParts.length - 1 && this.isEndAnchor
                    && matchIndex < target.length() - patternPart.length()) {
                  matchIndex = this.findPattern(target, patternPart,
                      Math.max(startIndex, target.length() - patternPart.length()));
                  if (matchIndex < 0 || (i == 0 && this.isStartAnchor && matchIndex > startIndex)) {
                    return false;
                  }
                }

                startIndex = patternPart.length() + matchIndex;
              }

              return true;
            }
          } else {
            // Plain rules search target from index 0, with the same ordering and anchor checks as
            // the '||' branch.
            int startIndex = 0;

            for (i = 0; i < this.patternParts.length; ++i) {
              String patternPart = this.patternParts[i];
              int matchIndex = this.findPattern(target, patternPart, startIndex);
              if (matchIndex < 0) {
                return false;
              }

              if (i == 0 && this.isStartAnchor && matchIndex > startIndex) {
                return false;
              }

              // Same end-anchor search as in the '||' branch above.
              if (i == this.patternParts.length - 1 && this.isEndAnchor
                  && matchIndex < target.length() - patternPart.length()) {
                matchIndex = this.findPattern(target, patternPart,
                    Math.max(startIndex, target.length() - patternPart.length()));
                if (matchIndex < 0 || (i == 0 && this.isStartAnchor && matchIndex > startIndex)) {
                  return false;
                }
              }

              startIndex = patternPart.length() + matchIndex;
            }

            return true;
          }
        }
      }
    }
  }

  /**
   * A parsed '$' option. type is one of the TYPE_ constants, and text keeps the option as written,
   * including any '~' and value.
   */
  public static class Option {
    public static final int TYPE_STRING = 0;
    public static final int TYPE_DOMAIN = 1;
    public static final int TYPE_THIRD_PARTY = 2;
    public static final int TYPE_MATCH_CASE = 3;
    public static final int TYPE_DOCUMENT = 4;
    public static final int TYPE_SCRIPT = 5;
    public static final int TYPE_IMAGE = 6;
    public static final int TYPE_STYLESHEET = 7;
    public static final int TYPE_SUBDOCUMENT = 8;
    public static final int TYPE_POPUP = 9;
    public static final int TYPE_XML_HTTP_REQUEST = 10;

    public final String text;
    public final int type;

    public Option(String text, int type) {
      this.text = text;
      this.type = type;
    }
  }

  /**
   * An option that '~' can invert: '~script' gives negated true and value 'script'.
   */
  public static class NegatableOption extends Option {
    public final boolean negated;
    public final String value;

    public NegatableOption(String text, int type) {
      super(text, type);
      if (text.startsWith("~")) {
        this.value = text.substring(1);
        this.negated = true;
      } else {
        this.value = text;
        this.negated = false;
      }
    }
  }

  public static class OptionParser {
    /**
     * Maps an option to its type by prefix only, so text after a known name is not checked;
     * 'scripts' is read as a script option. An empty string gives null. '~match-case' also yields
     * TYPE_MATCH_CASE, as a plain Option without negation. Any other text, subdocument, popup and
     * xmlhttprequest among them, returns TYPE_STRING.
     */
    public static Option create(String text) {
      if (text.length() == 0) {
        return null;
      } else if (text.startsWith("domain")) {
        return new DomainOption(text);
      } else {
        if (!text.startsWith("third-party") && !text.startsWith("~third-party")) {
          if (text.startsWith("match-case") || text.startsWith("~match-case")) {
            return new Option(text, Option.TYPE_MATCH_CASE);
          } else if (!text.startsWith("document") && !text.startsWith("~document")) {
            if (!text.startsWith("script") && !text.startsWith("~script")) {
              if (!text.startsWith("image") && !text.startsWith("~image")) {
                if (text.startsWith("stylesheet") || text.startsWith("~stylesheet")) {
                  return new NegatableOption(text, Option.TYPE_STYLESHEET);
                } else {
                  if (!text.startsWith("subdocument") && !text.startsWith("~subdocument")
                      && !text.startsWith("popup") && !text.startsWith("~popup")) {
                    text.startsWith("xmlhttprequest");
                  }
                  return new Option(text, Option.TYPE_STRING);
                }
              } else {
                return new NegatableOption(text, Option.TYPE_IMAGE);
              }
            } else {
              return new NegatableOption(text, Option.TYPE_SCRIPT);
            }
          } else {
            return new NegatableOption(text, Option.TYPE_DOCUMENT);
          }
        } else {
          return new NegatableOption(text, Option.TYPE_THIRD_PARTY);
        }
      }
    }
  }

  public static class DomainOption extends Option {
    public DomainSpec[] domains;

    /**
     * Takes everything after the first '=' and splits it on '|', so
     * 'domain=example.com|~ads.example.com' gives one plain spec and one negated spec. Without
     * '=', indexOf is -1 and the whole text, 'domain' included, is used as the list.
     */
    public DomainOption(String text) {
      super(text, TYPE_DOMAIN);
      int equalindex = text.indexOf(61);
      text = text.substring(equalindex + 1);
      String[] domainParts = text.split("\\|");
      this.domains = new DomainSpec[domainParts.length];
      for (int i = 0; i < domainParts.length; i++) {
        String d = domainParts[i];
        this.domains[i] = new DomainSpec(d);
      }
    }

    /**
     * A matching '~' spec rejects the domain. Otherwise the domain is accepted when there is no
     * plain spec or a plain spec matches. "domain=~foo.com" alone accepts every domain except
     * foo.com and its subdomains. A null documentDomain is never accepted.
     */
    public boolean matches(String documentDomain) {
      if (documentDomain == null) {
        return false;
      } else {
        boolean hasIncluded = false;
        boolean included = false;
        for (DomainSpec domain : this.domains) {
          if (domain.negated) {
            if (matchesSuffix(documentDomain, domain.domain, domain.dottedDomain)) {
              return false;
            }
          } else {
            hasIncluded = true;
            if (matchesSuffix(documentDomain, domain.domain, domain.dottedDomain)) {
              included = true;
            }
          }
        }

        return !hasIncluded || included;
      }
    }
  }

  /**
   * True when target equals suffix or ends with '.' plus suffix. With suffix 'example.com',
   * 'ads.example.com' matches through the dotted form and 'badexample.com' does not. A target
   * shorter than suffix never matches.
   */
  public static boolean matchesSuffix(String target, String suffix, String dottedSuffix) {
    if (target.length() > suffix.length()) {
      return target.endsWith(dottedSuffix);
    } else {
      return target.length() != suffix.length() ? false : target.equals(suffix);
    }
  }

  /**
   * Domain part of a '||' rule. Without '*' it is a plain suffix test. With '*', the pieces around
   * each '*' must occur in order, the first at the start of the target or just after a '.', and
   * the last ending exactly at the end of the target.
   */
  public static class DomainMatcher {
    public String domain;
    private String suffix;
    public boolean hasWildcard = false;
    public boolean negated = false;
    public String[] wildcardParts;

    public DomainMatcher(String domain) {
      this.domain = domain;
      this.suffix = "." + domain;
      if (domain.contains("*")) {
        this.hasWildcard = true;
        this.wildcardParts = domain.split("\\*");
      }
    }

    public boolean matches(String target) {
      if (!this.hasWildcard) {
        return matchesSuffix(target, this.domain, this.suffix);
      } else {
        int startPos = 0;

        for (int i = 0; i < this.wildcardParts.length; ++i) {
          String part = this.wildcardParts[i];
          int partLen = part.length();
          int foundPos = target.indexOf(part, startPos);
          if (foundPos < 0) {
            return false;
          }

          // Example: for 'ads*.com', 'ads1.com' passes, with 'ads' at 0 and '.com' at 4, which is
          // the length 8 minus 4. 'xads1.com' fails here because 'ads' is preceded by 'x' rather
          // than '.'.
          if (i == 0 && foundPos > 0 && target.charAt(foundPos - 1) != 46) {
            return false;
          }

          if (i == this.wildcardParts.length - 1 && foundPos < target.length() - partLen) {
            return false;
          }

          startPos = foundPos + partLen;
        }

        return true;
      }
    }
  }

  /**
   * Thin wrapper over a String that offers the three operations findPattern and matches use.
   */
  public static class FilterText {
    String text;

    public FilterText(String text) {
      this.text = text;
    }

    public char charAt(int index) {
      return this.text.charAt(index);
    }

    public int length() {
      return this.text.length();
    }

    public int indexOf(String pattern, int startIndex) {
      return this.text.indexOf(pattern, startIndex);
    }
  }

  /**
   * Network rules kept in insertion order. findMatch returns the first rule whose matches accepts
   * the request, or null.
   */
  public static class RuleList {
    List<NetworkRule> rules = new ArrayList<NetworkRule>();

    public List<NetworkRule> getFilters() {
      return this.rules;
    }

    public int size() {
      return this.rules.size();
    }

    public NetworkRule findMatch(FilterText fullUrl, String fullUrlString, FilterText netUrl,
                                 String netUrlString, String documentDomain, String documentHost,
                                 int type) {
      for (NetworkRule rule : rules) {
        if (rule.matches(fullUrl, fullUrlString, netUrl, netUrlString, documentDomain, documentHost,
            type)) {
          return rule;
        }
      }
      return null;
    }

    public void addRule(NetworkRule rule) {
      this.rules.add(rule);
    }
  }

  /**
   * Network rules filed under one domain key, split so that exceptions and blocks can be queried
   * separately.
   */
  public static class RuleGroup {
    public final String domain;
    RuleList blockRules = new RuleList();
    RuleList exceptionRules = new RuleList();

    public RuleGroup(String domain) {
      this.domain = domain;
    }

    public NetworkRule findException(FilterText fullUrl, String fullUrlString, FilterText netUrl,
                                     String netUrlString, String documentDomain,
                                     String documentHost, int type) {
      return this.exceptionRules
          .findMatch(fullUrl, fullUrlString, netUrl, netUrlString, documentDomain, documentHost,
              type);
    }

    public NetworkRule findBlock(FilterText fullUrl, String fullUrlString, FilterText netUrl,
                                 String netUrlString, String documentDomain, String documentHost,
                                 int type) {
      return this.blockRules
          .findMatch(fullUrl, fullUrlString, netUrl, netUrlString, documentDomain, documentHost,
              type);
    }

    public void addRule(Rule rule) {
      // Stores only network rules without unknown options. Hiding rules, comments and rules with
      // options such as popup are ignored.
      if (rule.kind != Rule.ELEMENT_HIDE_RULE_KIND && rule.kind == Rule.NETWORK_RULE_KIND) {
        NetworkRule networkRule = (NetworkRule) rule;
        if (!networkRule.hasUnknownOption) {
          if (networkRule.isException) {
            this.exceptionRules.addRule(networkRule);
          } else {
            this.blockRules.addRule(networkRule);
          }
        }
      }
    }
  }

  /**
   * Collects the RuleGroups for a host from a caller-built table keyed by domain. For
   * 'a.b.example.com' it probes 'com', 'example.com', 'b.example.com' and 'a.b.example.com', so
   * groups run from the broadest suffix to the full host. The match methods below report a hit
   * from the broadest group first.
   */
  public static class RuleLookup {
    List<RuleGroup> nodes = new ArrayList<RuleGroup>();

    public RuleLookup(String domain, Map<String, RuleGroup> lookupTable) {
      String[] parts = domain.split("\\.");
      String newDomain = "";
      for (int i = parts.length - 1; i >= 0; i--) {
        String part = parts[i] + newDomain;
        RuleGroup node = lookupTable.get(part);
        if (node != null) {
          nodes.add(node);
        }
        newDomain = "." + part;
      }
    }

    public NetworkRule matchException(FilterText fullUrl, String fullUrlString, FilterText netUrl,
                                      String netUrlString, String documentDomain,
                                      String documentHost, int type) {
      for (RuleGroup node : nodes) {
        NetworkRule r = node
            .findException(fullUrl, fullUrlString, netUrl, netUrlString, documentDomain,
                documentHost, type);
        if (r != null) {
          return r;
        }
      }
      return null;
    }

    public NetworkRule matchBlock(FilterText fullUrl, String fullUrlString, FilterText netUrl,
                                  String netUrlString, String documentDomain, String documentHost,
                                  int type) {
      for (RuleGroup node : nodes) {
        NetworkRule r = node
            .findBlock(fullUrl, fullUrlString, netUrl, netUrlString, documentDomain, documentHost,
                type);
        if (r != null) {
          return r;
        }
      }
      return null;
    }
  }

  /**
   * Element-hiding rules filed under one domain key; addRule keeps only hiding rules.
   */
  public static class DomainNode {
    public final String domain;
    List<ElementHideRule> filters = new ArrayList<>();

    public DomainNode(String domain) {
      this.domain = domain;
    }

    public List<ElementHideRule> getFilters() {
      return this.filters;
    }

    public void addRule(Rule rule) {
      if (rule.kind == Rule.ELEMENT_HIDE_RULE_KIND) {
        ElementHideRule hideRule = (ElementHideRule) rule;
        this.filters.add(hideRule);
      }
    }
  }

  /**
   * Hiding-rule view for one host, gathered with the same suffix walk as RuleLookup. Both getters
   * cache their first result, so nodes or rules added to the table afterwards are not reflected.
   */
  public static class DomainRules {
    List<DomainNode> nodes = new ArrayList<>();
    private List<ElementHideRule> filters;
    private String domainKey;

    public DomainRules(String domain, Map<String, DomainNode> lookupTable) {
      String[] parts = domain.split("\\.");
      String newDomain = "";
      for (int i = parts.length - 1; i >= 0; i--) {
        String part = parts[i] + newDomain;
        DomainNode node = lookupTable.get(part);
        if (node != null) {
          nodes.add(node);
        }
        newDomain = "." + part;
      }
    }

    /**
     * Concatenates the rules of every node, broadest domain first, and returns that same list on
     * later calls.
     */
    public List<ElementHideRule> getFilters() {
      if (this.filters != null) {
        return this.filters;
      }
      this.filters = new ArrayList<>();
      for (DomainNode node : nodes) {
        if (node == null) {
          continue;
        }
        List<ElementHideRule> nodeFilters = node.getFilters();
        if (nodeFilters != null) {
          this.filters.addAll(nodeFilters);
        }
      }
      return this.filters;
    }

    public String getDomainKey() {
      if (this.domainKey != null) {
        return this.domainKey;
      }
      // Fills the filters field before it is read. The key is then the JSON form of the distinct
      // selectors of rules that are enabled and neither exception nor extended, cached after the
      // first call.
      getFilters();
      Set<String> keySet = new HashSet<>();
      for (ElementHideRule filter : this.filters) {
        if (filter.disabled) {
          continue;
        }
        if (filter.isException || filter.isExtended) {
          continue;
        }
        keySet.add(filter.text);
      }
      this.domainKey = JsonUtils.toJson(keySet);
      return this.domainKey;
    }
  }

  /**
   * Parse result. The header fields hold comment values as written, and rules holds network and
   * hiding rules in the order read. The parser sets neither the remaining fields nor redirect.
   */
  public static class FilterList {
    public boolean enabled;
    public String source;
    public AdBlockConfig.AdBlockPlusSource sourceConfig;
    public String expires;
    public String version;
    public String lastModified;
    public String homepage;
    public String title;
    public String redirect;
    private List<Rule> rules = new ArrayList<>();

    public FilterList() {
    }

    public List<Rule> getRules() {
      return this.rules;
    }

    /**
     * Converts the '! Expires:' text to milliseconds. The first word must be an integer and the
     * text must contain 'days' or 'hours'; otherwise the five-day default of 432,000,000 stays. '4
     * days' gives 345,600,000. '12 hours' gives 43,200,000, which the one-day floor raises to
     * 86,400,000. '1 day' lacks 'days' and keeps the default.
     */
    public long getExpiryMillis() {
      if (this.expires == null) {
        return 5 * 24 * 60 * 60 * 1000L;
      }
      String[] parts = this.expires.split("\\s");
      long time = 5 * 24 * 60 * 60 * 1000L;
      if (parts != null && parts.length > 0) {
        String text = parts[0];
        try {
          // v is a long, so the multiplications below run in long arithmetic. A number too large
          // for an int throws and keeps the default.
          long v = Integer.parseInt(text);
          if (this.expires.contains("days")) {
            time = v * 1000 * 60 * 60 * 24;
          } else if (this.expires.contains("hours")) {
            time = v * 1000 * 60 * 60;
          }
        } catch (NumberFormatException e) {
          //ignore me
        }
      }
      return Math.max(time, 24 * 60 * 60 * 1000L);
    }
  }

  /**
   * Characters allowed in the domain part of a '||' rule: ASCII letters, digits, '-', '.' and '*'.
   */
  private static boolean isUrlChar(char c) {
    return c >= 97 && c <= 122 || c >= 48 && c <= 57 || c >= 65 && c <= 90 || c == 45
        || c == 46 || c == 42;
  }

  /**
   * Separator characters for '^' are anything other than an ASCII letter, a digit, '_', '-', '.'
   * or '%'. So '/', ':', '?' and '&' are separators, and so is any non-ASCII character.
   */
  private static boolean isSeparatorChar(char c) {
    return c < 97 || c > 122 ? (c < 48 || c > 57 ? (c < 65 || c > 90
        ? c != 95 && c != 45 && c != 46 && c != 37 : false) : false) : false;
  }
}
