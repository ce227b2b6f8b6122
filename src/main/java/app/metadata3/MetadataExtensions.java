/*
 * Declares twelve static extension descriptors over Kotlin's ProtoBuf metadata message types, each
 * built once during class initialization. Each takes a field number, a protobuf
 * WireFormat.FieldType and a value class. registerAllExtensions adds every one of them to a
 * registry the caller supplies.
 */
package app.metadata3;

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf$Annotation;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf$Class;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf$Type;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf$TypeParameter;
import kotlin.reflect.jvm.internal.impl.metadata.d_2;
import kotlin.reflect.jvm.internal.impl.metadata.e_2;
import kotlin.reflect.jvm.internal.impl.metadata.f_2;
import kotlin.reflect.jvm.internal.impl.metadata.h_2;
import kotlin.reflect.jvm.internal.impl.metadata.l_2;
import kotlin.reflect.jvm.internal.impl.protobuf.WireFormat;
import kotlin.reflect.jvm.internal.impl.protobuf.g_2;
import kotlin.reflect.jvm.internal.impl.protobuf.i_2;

public abstract class MetadataExtensions {
   /**
    * The only INT32 descriptor, with Integer values, built with i_2.i rather than i_2.h. It shares
    * number 151 with annotationArgumentValue, which has a different first argument.
    */
   public static final i_2.f_2 intAnnotationExt = i_2.i(f_2.F(), 0, null, null, 151, WireFormat.FieldType.INT32, Integer.class);
   /**
    * From here on, the Annotation descriptors use MESSAGE with ProtoBuf$Annotation values and
    * differ in their first argument and number.
    */
   public static final i_2.f_2 classAnnotation = i_2.h(ProtoBuf$Class.t0(), ProtoBuf$Annotation.t(), null, 150, WireFormat.FieldType.MESSAGE, false, ProtoBuf$Annotation.class);
   public static final i_2.f_2 constructorAnnotation = i_2.h(kotlin.reflect.jvm.internal.impl.metadata.b_2.C(), ProtoBuf$Annotation.t(), null, 150, WireFormat.FieldType.MESSAGE, false, ProtoBuf$Annotation.class);
   public static final i_2.f_2 functionAnnotation = i_2.h(e_2.V(), ProtoBuf$Annotation.t(), null, 150, WireFormat.FieldType.MESSAGE, false, ProtoBuf$Annotation.class);
   public static final i_2.f_2 propertyAnnotation = i_2.h(h_2.T(), ProtoBuf$Annotation.t(), null, 150, WireFormat.FieldType.MESSAGE, false, ProtoBuf$Annotation.class);
   /**
    * The getter and setter descriptors share their first argument with propertyAnnotation and
    * annotationArgumentValue. They take 152 and 153, so the four descriptors on h_2.T() carry 150
    * to 153, with no two equal.
    */
   public static final i_2.f_2 propertyGetterAnnotation = i_2.h(h_2.T(), ProtoBuf$Annotation.t(), null, 152, WireFormat.FieldType.MESSAGE, false, ProtoBuf$Annotation.class);
   public static final i_2.f_2 propertySetterAnnotation = i_2.h(h_2.T(), ProtoBuf$Annotation.t(), null, 153, WireFormat.FieldType.MESSAGE, false, ProtoBuf$Annotation.class);
   /**
    * Built with i_2.i, passing Value.G() twice, with Argument.Value as its value class.
    */
   public static final i_2.f_2 annotationArgumentValue = i_2.i(h_2.T(), ProtoBuf$Annotation.Argument.Value.G(), ProtoBuf$Annotation.Argument.Value.G(), null, 151, WireFormat.FieldType.MESSAGE, ProtoBuf$Annotation.Argument.Value.class);
   public static final i_2.f_2 typeAliasAnnotation = i_2.h(d_2.x(), ProtoBuf$Annotation.t(), null, 150, WireFormat.FieldType.MESSAGE, false, ProtoBuf$Annotation.class);
   public static final i_2.f_2 packageAnnotation = i_2.h(l_2.D(), ProtoBuf$Annotation.t(), null, 150, WireFormat.FieldType.MESSAGE, false, ProtoBuf$Annotation.class);
   /**
    * Declared without an initializer and assigned once in the static block below.
    */
   public static final i_2.f_2 typeAnnotation;
   public static final i_2.f_2 typeParameterAnnotation;

   /**
    * Adds all twelve descriptors in declaration order. Calling this first completes class
    * initialization, so both fields set in the static block are assigned before they are added.
    */
   public static void registerAllExtensions(g_2 registry) {
      registry.a(intAnnotationExt);
      registry.a(classAnnotation);
      registry.a(constructorAnnotation);
      registry.a(functionAnnotation);
      registry.a(propertyAnnotation);
      registry.a(propertyGetterAnnotation);
      registry.a(propertySetterAnnotation);
      registry.a(annotationArgumentValue);
      registry.a(typeAliasAnnotation);
      registry.a(packageAnnotation);
      registry.a(typeAnnotation);
      registry.a(typeParameterAnnotation);
   }

   static {
      // The static block runs after the field initializers above, in textual order, and gives each
      // final field its only value.
      typeAnnotation = i_2.h(ProtoBuf$Type.S(), ProtoBuf$Annotation.t(), null, 150, WireFormat.FieldType.MESSAGE, false, ProtoBuf$Annotation.class);
      typeParameterAnnotation = i_2.h(ProtoBuf$TypeParameter.F(), ProtoBuf$Annotation.t(), null, 150, WireFormat.FieldType.MESSAGE, false, ProtoBuf$Annotation.class);
   }
}
