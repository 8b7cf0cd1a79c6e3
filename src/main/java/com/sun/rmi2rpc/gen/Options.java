package com.sun.rmi2rpc.gen;

import com.sun.rmi2rpc.gen.format.LineWrapper;
import com.sun.rmi2rpc.gen.format.Spaces;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/*
 * Command-line options.  The constructor accepts an array of option
 * triples giving the option name, default value, and option
 * description.  If the default value is null or a java.lang.String,
 * the option requires an argument.  If the default value is a
 * String[], the option may occur multiple times, with each
 * occurrence's arguments appended to the array of arguments.  If the
 * default is a java.lang.Boolean, the default value must be
 * Boolean.FALSE.  If the default value is a java.lang.Integer, the
 * option requires an integer argument.
 *
 * A reasonably conventional example would be
 *
 *   // Constructor call
 *   Options opt = new Options(new Object[] {
 *         "-h",   Boolean.FALSE,
 *         "give short help information",
 *         "--help",   Boolean.FALSE,
 *         "give long help information (same as -h for now)",
 *         "-package",   null,
 *         "create output in package with given name",
 *         "-level",   10,   // 10=least verbose, 0=most verbose
 *         "verbosity level of output, 10 (least) to 0 (most)",
 *         "-alsoAccepts",   new String[] {},
 *         "-alsoAccepts option may occur multiple times"
 *   });
 *
 *   // Parse "--help -level 2 -alsoAccepts x -alsoAccepts y"
 *   List unparsed = opt.parse(args, 0);
 *
 *   // Other things to know
 *   boolean hhelp = opt.booleanOption("-h");
 *   boolean longhelp = opt.booleanOption("--help");
 *   String packageName = opt.stringOption("-package");
 *   String[] something = opt.stringArrayOption("-alsoAccepts");
 *   int distilledIntelligence = opt.intOption("-level");
 *
 * Parsing stops at the first argument not starting with "-"; the
 * remaining arguments are returned unparsed.
 */
class Options {
    // NOTE: Does *not* extend Global.

    // indices in array of option triples
    private static final int OPTION = 0, DEFAULT = 1, DESCRIPTION = 2;
    // number of entries in here per option
    private static final int ENTRIES_PER_OPT = 3;

    private static final int SPACES_BEFORE_DESCRIPTION = 2;

    // Options passed to constructor
    private Object [] options;

    // Values set
    private Object [] values;

    // Maps option name to its position in options array.
    private Map optionMap = new HashMap();

    Options(Object opt[]) {
        // Options come in triples of name, default and description, so any other length is a
        // malformed table.
        Global.assert_(opt.length % ENTRIES_PER_OPT == 0);

        for (int i = 0; i < opt.length; i += ENTRIES_PER_OPT) {
            String op = (String) opt[i+OPTION];
            Global.assert_(op.startsWith("-"));
            Object defaultValue = opt[i+DEFAULT];
            // A Boolean option can only be switched on by its presence, so a TRUE default could
            // never be turned off.
            if (defaultValue instanceof Boolean)
                Global.assert_(!((Boolean) defaultValue).booleanValue());
            else {
                // choke if defaultValue is an unknown kind
                Global.assert_(defaultValue == null
                       || defaultValue instanceof String
                       || defaultValue instanceof Integer
                       || defaultValue instanceof String[]);
            }
            // This cast only rejects a non-String description early; the value is used in usage().
            String description = (String) opt[i+DESCRIPTION];
            // Check for multiple inclusions of the same option
            Global.assert_(optionMap.put(op, new Integer(i)) == null);
        }
        // This array object is saved here.  Users of the class exhorted to
        // not change the values it contains.
        options = opt;

        // One value per option, initially its default.
        values = new Object[options.length/ENTRIES_PER_OPT];
        // Fills values with the defaults so that options absent from the command line read back
        // their defaults.
        reset();
    }

    /*
     * Return the index in the options array (i.e., the index of the option
     * name) corresponding to the option "option".  If there isn't one,
     * return -1.
     */
    private int index(String option) {
        // The stored index points at the option name in the options array; dividing it by
        // ENTRIES_PER_OPT gives the position in values.
        Integer index = (Integer) optionMap.get(option);
        if (index == null)
            return -1;
        else
            return index.intValue();
    }

    /*
     * Set the values of options as if no arguments were given.
     */
    void reset() {
        // reset options to their default values ...
        for (int i = 0; i < options.length; i += ENTRIES_PER_OPT)
            values[i/ENTRIES_PER_OPT] = options[i+DEFAULT];
    }

    /*
     * Parse options in arguments array starting at position "start" in the
     * array.  Return List of arguments array positions past all of the options
     * parsed.  That is, return unparsed arguments.
     */
    List parse(String arguments[], int start) throws Bad {
        /*
         * x is an index in the arguments array, and y an index in options.
         * For boolean options, sets values[y/ENTRIES_PER_OPT] accordingly.
         * For String and int options, use next keyword as option setting.
         */
        int x;
        // Parsing stops at the first argument not starting with "-"; a lone "-" or a negative
        // number in that position is still taken as an option name.
        for (x = start; (x < arguments.length
                           && arguments[x].startsWith("-")); x++)
        {
            int y = index(arguments[x]);
            if (y < 0)
                throw new Bad("unknown option "+arguments[x]);
            String option = (String) options[y+OPTION]; // for nicety
            Object defaultValue = options[y+DEFAULT];
            Object value = null;
            // A null default means a string option with no default, so an accessor returns null
            // when the option is not given.
            if (defaultValue == null
                || defaultValue instanceof String
                || defaultValue instanceof String[])
            {
                // Option is a String of some kind
                if (++x >= arguments.length)
                    throw new Bad("option "+option
                                  +" requires string argument");
                String nextArgument = arguments[x];
                // The array is rebuilt with one more slot on each occurrence and the default array
                // is never written to; for example, with default {} and "-a x -a y", the value
                // becomes {"x","y"}.
                if (defaultValue instanceof String[]) {
                    // String[] option
                    String newarr[] = (String[]) values[y/ENTRIES_PER_OPT];
                    String arr[] = new String[newarr.length+1];
                    System.arraycopy(newarr, 0, arr, 0, newarr.length);
                    arr[newarr.length] = nextArgument;
                    value = arr;
                }
                else // String option
                    value = nextArgument;
            }
            else if (defaultValue instanceof Boolean) {
                // Boolean option
                value = Boolean.TRUE;
            }
            else if (defaultValue instanceof Integer) {
                // integer arg option
                if (++x >= arguments.length)
                    throw new Bad("option "+option
                                  +" requires integer argument");
                try {
                    // Integer parsing accepts a leading minus sign, so "-level -3" takes "-3" as
                    // the value rather than as an option.
                    value = new Integer(arguments[x]);
                }
                catch (NumberFormatException e) {
                    throw new Bad("option "+option
                                  +" not followed by integer argument: "
                                  +arguments[x]);
                }
            }
            else
                Global.assert_(false); // get here only if arrays above extended
            // A repeated non-array option keeps only its last occurrence.
            values[y/ENTRIES_PER_OPT] = value;
        }
        // x is now at the first argument not parsed as an option, so everything from there to the
        // end is returned in order.
        String unused[] = new String[arguments.length-x];
        System.arraycopy(arguments, x, unused, 0, arguments.length-x);
        return Arrays.asList (unused);
    }

    /*
     * Read and parse text in argument equivalent to command-line arguments.
     * Reads per-blank tokens.  Lines whose trimmed text starts with # are
     * comments and are thrown away.
     */
    List parse(Reader r) throws Bad, IOException {
        StringBuffer sb = new StringBuffer();
        BufferedReader br = new BufferedReader(r);
        String line;
        // All lines are joined with spaces, so an option and its argument may sit on separate
        // lines. A "#" is a comment only at the start of a trimmed line.
        while (null != (line = br.readLine())) {
            line = line.trim();
            if ( line.startsWith ("#") )
                continue;
            sb.append(' ').append(line);
        }
        String input = sb.toString();
        StringTokenizer st = new StringTokenizer(input);
        String args[] = new String[st.countTokens()];
        for (int i = 0; i < args.length; i++)
            args[i] = st.nextToken();
        // The array was sized from countTokens(), so leftover tokens would mean the tokenizer
        // changed while it was being read.
        Global.assert_(! st.hasMoreTokens());
        return parse(args, 0);
    }

    // Return value of option named "option"
    private Object value(String option) {
        int index = index(option);
        // Asking for an option that was never declared is a programming error here, not a user
        // error.
        Global.assert_(index >= 0);
        return values[index / ENTRIES_PER_OPT];
    }

    boolean booleanOption(String option) {
        // The cast fails with ClassCastException if the option was declared with a different kind
        // of default.
        return ((Boolean) value(option)).booleanValue();
    }

    int intOption(String option) {
        return ((Integer) value(option)).intValue();
    }

    String stringOption(String option) {
        return (String) value(option);
    }

    String[] stringArrayOption(String option) {
        return (String[]) value(option);
    }

    /*
     * Return usage string describing the options, one per line, with the
     * descriptions aligned after the option names and wrapped, e.g.
     *
     * -h      give short help information
     * --help  give long help information (same as -h for now)
     * -level  verbosity level of output (default: 10)
     */
    String usage() {
        // The longest option name sets the column where every description starts.
        int maxOptLength = 0;
        for (int i = 0; i < options.length; i += ENTRIES_PER_OPT)
            maxOptLength = Math.max(maxOptLength,
                                    ((String) options[i+OPTION]).length());
        // indentation of wrapped description lines
        String beforeDescription = Spaces.spaces(maxOptLength
                                                 +SPACES_BEFORE_DESCRIPTION);
        StringBuffer usage = new StringBuffer();
        for (int i = 0; i < options.length; i += ENTRIES_PER_OPT) {
            String option = (String) options[i+OPTION];
            Object defaultValue = options[i+DEFAULT];
            String description = (String) options[i+DESCRIPTION];
            String defaultValueString = null;
            if (defaultValue instanceof String)
                defaultValueString = "\""+((String) defaultValue)+"\"";
            else if (defaultValue instanceof Integer)
                defaultValueString = defaultValue.toString();
            // Only String and Integer defaults are shown; Boolean, null and String[] defaults add
            // nothing to the line.
            String postDescription = defaultValueString == null
                ? ""
                : " (default: "+defaultValueString+")";
            // Pads each name to the longest name plus two spaces, so, for example, "-h" beside
            // "--help" gets 6 spaces.
            String spaces = Spaces.spaces(SPACES_BEFORE_DESCRIPTION
                                          +(maxOptLength - option.length()));
            // Continuation lines are indented by beforeDescription so wrapped text stays under the
            // description column.
            usage.append(new LineWrapper(Global.WRAP_WIDTH).wrap (option
                                                                  +spaces
                                                                  +description
                                                                  +postDescription,
                                                                  beforeDescription))
                .append("\n");
        }
        return usage.toString();
    }
}
