/*
 * Loads a constraint document from the file named by the first argument and turns each later
 * "name=value" argument into a one-value parameter. It then verifies them all in one session,
 * printing "valid" or the failure message.
 */
import com.norbevia.validator.api.Document;
import com.norbevia.validator.api.ValidatorFactory;
import com.norbevia.validator.api.VerifyException;
import com.norbevia.validator.common.ParameterUpdater;

import java.io.FileReader;

/**
 * Verifies name=value parameters against a constraint document:
 * java Example.java example.xml age=42 color=red
 */
public class Example
{
    public static void main(String[] args) throws Exception
    {
        ValidatorFactory factory = ValidatorFactory.newInstance();
        Document document = factory.createDocument();
        document.loadFromXML(new FileReader(args[0]));

        ParameterUpdater updater = new ParameterUpdater();
        for (int i = 1; i < args.length; i++)
        {
            String[] nameValue = args[i].split("=", 2);
            // Splitting with a limit of 2 keeps any further '=' in the value, so "q=a=b" gives
            // name "q" and value "a=b". An argument with no '=' gets the empty value.
            updater.add(nameValue[0], new String[] { nameValue.length > 1 ? nameValue[1] : "" });
        }

        try
        {
            factory.createVerifySession(document).verify(updater);
            System.out.println("valid");
        }
        catch (VerifyException e)
        {
            // Only a verify failure is caught here; other exceptions, such as a failed load, leave
            // main through its throws clause.
            System.out.println(e.getMessage());
        }
    }
}
