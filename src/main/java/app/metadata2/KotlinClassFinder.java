/*
 * Declares a visitor contract for replaying a class's contents. An implementation exposes a
 * KotlinClassHeader, a ClassId and a location. writeClassFile takes bytes and an
 * AnnotationCollector, and writePackageFile takes bytes and a VisitorFactory, which returns a
 * ParameterVisitor per method and an AnnotationCollector per field. Annotation arguments go to
 * MemberVisitor, which returns AnnotationVisitor or nested MemberVisitor instances. Every visitor
 * type except VisitorFactory declares visitEnd.
 */
package app.metadata2;

import kotlin.reflect.jvm.internal.impl.resolve.constants.ClassLiteralValue;

import kotlin.reflect.jvm.internal.impl.descriptors.SourceElement;

import kotlin.reflect.jvm.internal.impl.name.ClassId;
import kotlin.reflect.jvm.internal.impl.name.Name;

import kotlin.reflect.jvm.internal.impl.load.kotlin.header.KotlinClassHeader;

public interface KotlinClassFinder {


    KotlinClassHeader getClassHeader();

    void writeClassFile(AnnotationCollector visitor, byte[] bytes);

    ClassId getClassId();


    void writePackageFile(VisitorFactory visitor, byte[] bytes);

    String getLocation();

    public interface AnnotationCollector {
        MemberVisitor visitAnnotation(ClassId classId, SourceElement typeTable);

        void visitEnd();

    }

    public interface VisitorFactory {
        ParameterVisitor visitMethod(Name name, String localDesc);

        AnnotationCollector visitField(Name name, String localDesc, Object initializer);

    }

    public interface MemberVisitor {
        AnnotationVisitor visitAnnotation(Name name);

        MemberVisitor visitAnnotationArray(Name name, ClassId classId);

        void visitFieldValue(Name name, ClassLiteralValue value);

        void visitEnumValue(Name name, ClassId classId, Name memberName);

        void visitConstant(Name name, Object value);

        void visitEnd();
    }

    public interface AnnotationVisitor {
        void visitValue(Object value);

        void visitEnumConstant(ClassLiteralValue protoValue);

        void visitEnumEntry(ClassId classId, Name memberName);

        MemberVisitor visitArray(ClassId classId);

        void visitEnd();
    }

    /**
     * Inherits visitAnnotation and visitEnd and adds a variant keyed by an int parameter.
     */
    public interface ParameterVisitor extends AnnotationCollector {

        MemberVisitor visitParameterAnnotation(int parameter, ClassId annotationType, SourceElement typeTable);
    }
}
