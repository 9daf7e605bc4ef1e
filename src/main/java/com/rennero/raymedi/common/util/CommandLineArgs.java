/*
 * Splits command-line arguments into named options and leftover arguments: "-key=value" and "-key
 * value" both store value under key, and any argument not starting with "-" is kept in order as an
 * extra. For example, {"-a=1", "-b", "2", "x"} gives a=1, b=2 and the extra x; a repeated key
 * keeps its last value.
 */
package com.rennero.raymedi.common.util;

import java.util.ArrayList;
import java.util.HashMap;

public class CommandLineArgs
{
    private HashMap<String, String> argsMap = new HashMap<String, String>();
    private ArrayList<String> extraArgs = new ArrayList<String>();

    public static CommandLineArgs parse(String[] args)
    {
        CommandLineArgs commandLineArgs = new CommandLineArgs();
        for (int i = 0; i < args.length; i++)
        {
            String arg = args[i];
            if (arg.startsWith("-"))
            {
                int index;
                if ((index = arg.indexOf("=")) > 0)
                {
                    commandLineArgs.argsMap.put(arg.substring(1, index), arg.substring(index + 1));
                } else
                {
                    // Without "=", the next argument becomes the value, and the loop skips past
                    // it.
                    commandLineArgs.argsMap.put(arg.substring(1), args[i + 1]);
                    i += 1;
                }
            } else
            {
                commandLineArgs.extraArgs.add(args[i]);
            }
        }
        return commandLineArgs;
    }

    /**
     * Returns null for a key that was not given.
     */
    public String getValue(String key)
    {
        return argsMap.get(key);
    }

    @Override
    public String toString()
    {
        return "CommandLineArgs(" +
                "argsMap=" + argsMap +
                ", extraArgs=" + extraArgs +
                ")";
    }
}
