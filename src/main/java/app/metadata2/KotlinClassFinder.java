package app.metadata2;

import constants.ConstantValue;

import descriptors.ProtoTypeTable;

import names.ClassId;
import names.MemberName;

import kotlin.reflect.jvm.internal.impl.load.kotlin.header.KotlinClassHeader;

/**
 * Pairs a class file with its Kotlin header and ClassId. Class and package contents are reported
 * through the visitor callbacks below.
 */
public interface KotlinClassFinder {


    KotlinClassHeader getClassHeader();

    void writeClassFile(AnnotationCollector visitor, byte[] bytes);

    ClassId getClassId();


    void writePackageFile(VisitorFactory visitor, byte[] bytes);

    String getLocation();

    /**
     * Returns a visitor for each annotation's arguments, and visitEnd closes the sequence.
     */
    public interface AnnotationCollector {
        MemberVisitor visitAnnotation(ClassId classId, ProtoTypeTable typeTable);

        void visitEnd();

    }

    /**
     * visitMethod and visitField each return a visitor for that member's annotations.
     */
    public interface VisitorFactory {
        ParameterVisitor visitMethod(MemberName name, String localDesc);

        AnnotationCollector visitField(MemberName name, String localDesc, Object initializer);

    }

    public interface MemberVisitor {
        AnnotationVisitor visitAnnotation(MemberName name);

        MemberVisitor visitAnnotationArray(MemberName name, ClassId classId);

        void visitFieldValue(MemberName name, ConstantValue value);

        void visitEnumValue(MemberName name, ClassId classId, MemberName memberName);

        void visitConstant(MemberName name, Object value);

        void visitEnd();
    }

    public interface AnnotationVisitor {
        void visitValue(Object value);

        void visitEnumConstant(ConstantValue protoValue);

        void visitEnumEntry(ClassId classId, MemberName memberName);

        MemberVisitor visitArray(ClassId classId);

        void visitEnd();
    }

    /**
     * A method visitor that also reports annotations on each parameter, keyed by parameter index.
     */
    public interface ParameterVisitor extends AnnotationCollector {

        MemberVisitor visitParameterAnnotation(int parameter, ClassId annotationType, ProtoTypeTable typeTable);
    }
}
