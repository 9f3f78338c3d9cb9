package de.sollenix.st.cyclone.system;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.sollenix.st.cyclone.TestSupport;
import de.sollenix.st.cyclone.ui.Console;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class EntityTest {

	@Test
	void aSelectedFileNamesEachCloneClassItSharesWithAnotherFileOnce() {
		// A.java holds fragments of class 1, class 2 and class 1 again; B.java holds both classes.
		Version v = TestSupport.load(TestSupport.resource("sample/chain/chain.rcf")).getVersions().get(0);
		StyledText console = new StyledText(new Shell(TestSupport.display()), SWT.NONE);
		Console.initialize(TestSupport.display(), console);
		SourceFile a = v.getFromPath(v.getPath() + "/A.java");

		a.select(a.getDepth());

		assertTrue(console.getText().endsWith("/100/B.java (1, 2)\n"), console.getText());
	}
}
