/*
 * Checks the order CommandComparator gives three commands, each initialised against a document
 * whose only sentence is "erase that". The expected order puts RepeatYourself, the command without
 * patterns, first. DeleteLastSentence, whose pattern is closest to the sentence, comes next.
 * DeleteSpecificWord comes last. The list starts in a different order, so the sort has to reorder
 * it.
 */
package rl.ai.sdk.commands;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import rl.ai.sdk.commands.abstracts.Command;
import rl.ai.sdk.commands.abstracts.CommandComparator;
import rl.ai.sdk.commands.parameterized.DeleteSpecificWord;
import rl.ai.sdk.commands.simple.DeleteLastSentence;
import rl.ai.sdk.commands.wordless.RepeatYourself;
import rl.ai.sdk.model.Document;
import rl.ai.sdk.model.Guess;
import rl.ai.sdk.model.Sentence;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CommandsTest {

    @Test
    public void commandsWithoutPatternsRunFirstThenTheClosestPattern() {
        Document document = new Document(null);
        document.pushSentence(new Sentence(Arrays.asList(new Guess().setText("erase that")), document));
        List<Command> commands = Arrays.asList(new DeleteSpecificWord(), new DeleteLastSentence(), new RepeatYourself());
        // Every command is initialised against the same one-sentence document before the sort
        // compares them.
        for (Command command : commands)
            command.initialize(document);
        Collections.sort(commands, new CommandComparator());
        // Comparing classes rather than instances keeps the assertion independent of how each
        // command is built.
        assertEquals(Arrays.asList(RepeatYourself.class, DeleteLastSentence.class, DeleteSpecificWord.class),
                Arrays.asList(commands.get(0).getClass(), commands.get(1).getClass(), commands.get(2).getClass()));
    }
}
