/*
 * Base class for every analysed Java type in RPC and XDR code generation. Subclasses supply the
 * type names, definitions and XDR read and write snippets. This class builds the generated source
 * from those pieces: a whole XDR class, array loops, and helper methods gathered over the
 * transitive include sets. Those sets are computed once and then cached. Output class names must
 * be set through the setters before the code that uses them runs.
 */
package com.sun.rmi2rpc.gen;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class AnalysedClass
    extends Global
{
    public abstract String toString();

    public abstract String javaTypeString();

    public abstract String rpcDefineString();

    public abstract String rpcTypeString();

    public abstract Set rpcReferencedClassSet();


    /**
     * For example, the name "MAX" with the spec "{1, 2}" gives "%#define MAX {1, 2}". The result
     * is null whenever the subclass cannot render the value.
     */
    public String rpcConstantString(String name, Object v)
    {
        String defSpec = rpcDefineConstantString(v);
        return (defSpec == null ? null : "%#define "  + name + " " + defSpec);
    }

    public abstract String rpcDefineConstantString(Object v);


    public abstract void addToHash(Hasher h);

    public abstract String xdrWriteString(String xout, String objectName);
    public abstract String xdrReadString(String xin, String objectName,
                                         String enclosingObjectName);


    public String xdrWriteHelperString(String javaTypeString)
    {
        return "";
    }

    public String xdrReadHelperString(String javaTypeString)
    {
        return "";
    }


    public Set xdrMayIncludeSet()
    {
        return Collections.EMPTY_SET;
    }


    public Set xdrMustIncludeSet()
    {
        return Collections.EMPTY_SET;
    }


    /**
     * Computed on first call and then cached. Later changes to a class's include sets are
     * therefore not seen.
     */
    public synchronized Set xdrMayIncludeTransitiveSet()
    {
        if (xdrMayIncludeTransitive == null) {
            xdrMayIncludeTransitive = new HashSet();
            xdrMayIncludeTransitiveSet(xdrMayIncludeTransitive);
        }
        return xdrMayIncludeTransitive;
    }


    public synchronized Set xdrMustIncludeTransitiveSet()
    {
        if (xdrMustIncludeTransitive == null) {
            xdrMustIncludeTransitive = new HashSet();
            xdrMustIncludeTransitiveSet(xdrMustIncludeTransitive);
        }
        return xdrMustIncludeTransitive;
    }

    /**
     * Adding this before recursing stops cycles between classes from looping. The containsAll test
     * skips the walk when every neighbour has already been visited. The may-set follows both may
     * and must edges.
     */
    private void xdrMayIncludeTransitiveSet(Set so_far)
    {
        if (!so_far.contains(this)) {
            so_far.add(this);
            Set next = new HashSet(xdrMayIncludeSet());
            next.addAll(xdrMustIncludeSet());
            if (!so_far.containsAll(next)) {
                Iterator i = next.iterator();
                while (i.hasNext()) {
                    AnalysedClass ac = (AnalysedClass) i.next();
                    ac.xdrMayIncludeTransitiveSet(so_far);
                }
            }
        }
    }

    /**
     * Works like the may walk, but follows only must-include edges.
     */
    private void xdrMustIncludeTransitiveSet(Set so_far)
    {
        if (!so_far.contains(this)) {
            so_far.add(this);
            Set next = xdrMustIncludeSet();
            if (!so_far.containsAll(next)) {
                Iterator i = next.iterator();
                while (i.hasNext()) {
                    AnalysedClass ac = (AnalysedClass) i.next();
                    ac.xdrMustIncludeTransitiveSet(so_far);
                }
            }
        }
    }


    public String whyNotConstructible()
    {
        return null;
    }

    public boolean analyse(int pass, boolean needed,
                           boolean transmissible)
        throws Bad
    {
        return false;
    }

    public String whyNotTransmissible()
    {
        return null;
    }

    public String rpcTypeStringInArrayName()
    {
        return rpcTypeString();
    }

    public String rpcTypeStringAsArrayElement()
    {
        return rpcTypeString();
    }

    private Set xdrMayIncludeTransitive;
    private Set xdrMustIncludeTransitive;



    public String xdrWriteArrayString(String xout, String objectName)
    {
        // The static counter gives each generated loop its own index name, such as i0 and i1, so
        // nested array loops in one method do not clash. For xout "xout" and object "a", the
        // output starts "xout.writeInt(a.length);" and then loops over a[i0].
        String i = "i" + tempIndex++;
        return xout + ".writeInt(" + objectName + ".length);\n" +
            "for (int " + i + " = 0; " + i + " < " + objectName + ".length; " +
            i + "++) {\n" +
            xdrWriteString(xout, objectName + "[" + i + "]") + "}\n";
    }

    public String xdrReadArrayString(String xin, String objectName,
                                     String enclosingObjectName)
    {
        String i = "i" + tempIndex++;
        // The length is read from the stream inside the allocation expression, so it is read
        // before any element, matching the write order above.
        String lengthString = "" + xin + ".readInt()";
        return objectName + " = " + javaNewArrayString(lengthString) + ";\n" +
            "for (int " + i + " = 0; " + i + " < " + objectName + ".length; " +
            i + "++) {\n" +
            xdrReadString(xin, objectName + "[" + i + "]",
                          enclosingObjectName) + "}\n";
    }


    public boolean isVoid()
    {
        return false;
    }

    /**
     * A null reason means constructible. The same rule applies to isTransmissible below.
     */
    public final boolean isConstructible()
    {
        return (whyNotConstructible() == null);
    }

    public final boolean isTransmissible()
    {
        return (whyNotTransmissible() == null);
    }

    public boolean javaTypeCanBeNull()
    {
        return true;
    }

    public String javaClientString()
    {
        return null;
    }

    public String javaServerString()
    {
        return null;
    }

    String javaNewArrayString(String lengthString)
    {
        return "new " + javaTypeString() + "[" + lengthString + "]";
    }

    public String javaXdrString()
    {
        // The class name comes from setJavaXdrOutputClass. When the package part is empty, no
        // package line is written.
        String javaName = javaXdrOutputClass();
        String unpackage = unpackage(javaName);
        String packageName = packageOf(javaName);
        String packageString = (!packageName.equals("") ?
                                ("package " + packageName + ";\n") : "");
        return
            (packageString + "\n" +
             "import java.io.IOException;\n" +
             "import " + RPC_PACKAGE + ".*;\n" +
             "\n" +
             "public class " + unpackage + "{\n" +
             "public static " + javaTypeString() + " xdrRead(XdrInputStream xin) throws IOException {\n" +
             javaTypeString() + " result;\n" +
             xdrReadString("xin", "result", null) +
             "return result;\n" +
             "}\n" +
             "\n" +
             "public static void xdrWrite(XdrOutputStream xout, " + javaTypeString() + " value) throws IOException {\n" +
             xdrWriteString("xout", "value") +
             "}\n" + 
             xdrHelpersString(Collections.singleton(this)) +
             "}\n");
    }

    /**
     * The helper methods of every class whose XDR code the code of the given classes may call.
     */
    static String xdrHelpersString(Set classes)
    {
        // Takes the union of transitive sets first, so a helper shared by several classes is
        // emitted only once. Each class contributes its read helper and then its write helper.
        Set all = new HashSet();
        for (Iterator i = classes.iterator(); i.hasNext(); )
            all.addAll(((AnalysedClass) i.next()).xdrMayIncludeTransitiveSet());
        StringBuffer result = new StringBuffer();
        for (Iterator i = all.iterator(); i.hasNext(); ) {
            AnalysedClass ac = (AnalysedClass) i.next();
            result.append(ac.xdrReadHelperString(ac.javaTypeString()))
                .append(ac.xdrWriteHelperString(ac.javaTypeString()));
        }
        return result.toString();
    }

    public String javaInitString()
    {
        return null;
    }


    final void setJavaClientOutputClass(String clientOutputClass)
    {
        this.javaClientOutputClass = clientOutputClass;
    }

    final void setJavaServerOutputClass(String serverOutputClass)
    {
        this.javaServerOutputClass = serverOutputClass;
    }

    final void setJavaXdrOutputClass(String xdrOutputClass)
    {
        this.javaXdrOutputClass = xdrOutputClass;
    }

    public final String javaClientOutputClass()
    {
        return javaClientOutputClass;
    }

    public final String javaServerOutputClass()
    {
        return javaServerOutputClass;
    }

    public final String javaXdrOutputClass()
    {
        return javaXdrOutputClass;
    }


    private String javaClientOutputClass;
    private String javaServerOutputClass;
    private String javaXdrOutputClass;


    private static int tempIndex = 0;
}
