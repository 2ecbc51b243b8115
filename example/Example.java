/*
 * Builds a console and three options, shows help when "-h" appears among the arguments, and
 * otherwise parses the arguments and echoes the count, the loud flag and the left-over names.
 * Every parse failure, a count that is not a number included, reaches the single catch block and
 * is reported through the console.
 */
import java.util.List;

import net.selsania.apputils.ui.CommandLine;
import net.selsania.apputils.ui.CommandLine.Option.ArgConstraints;
import net.selsania.apputils.ui.Console;

/**
 * Parses the options of a greeter and prints what it read: a caller of CommandLine and Console.
 */
public class Example {
    public static void main(final String[] args) {
        final var console = Console.ofSystem()
            .withRootCauseFirst(false)
            .withApplicationInfo("greeter", "1.0", "java example/Example.java");
        final var options = CommandLine.Options.of(
            CommandLine.option('h', "help").withDescription("Show this help"),
            CommandLine.option('l', "loud").withDescription("Greet in capitals"),
            CommandLine.option('n', "times")
                .withArg(ArgConstraints.REQUIRED.withName("count"))
                .withRequired(true)
                .withDescription("How often to greet each name")
        );
        // This check runs before parsing because "-n" is required, so parsing a bare "-h" would
        // throw and help could never be shown. Only the short form is matched; "--help" goes on to
        // parse.
        if (List.of(args).contains("-h")) {
            console.printHelp(options.toString());
            return;
        }
        try {
            final var commandLine = options.parse(args);
            // resolveOption gives an Optional option and valueAs gives an Optional Try. The first
            // orElseThrow relies on the required "-n" having passed parsing. The second
            // orElseThrow turns a failed conversion, for example from "-n x", into the
            // ParseException caught below.
            final int times = commandLine.resolveOption('n').flatMap(o -> o.valueAs(Integer::parseInt))
                .orElseThrow()
                .orElseThrow(e -> new CommandLine.ParseException("The count must be a number", e));
            console.printMessage("times: " + times);
            console.printMessage("loud: " + commandLine.hasOption('l'));
            // The left-over arguments are the ones that are not options; "-n 2 Ann Bo" gives [Ann,
            // Bo].
            console.printMessage("names: " + commandLine.leftOverArgs());
        } catch (final CommandLine.ParseException e) {
            console.printFailed("Reading the command line", e);
        }
    }
}
