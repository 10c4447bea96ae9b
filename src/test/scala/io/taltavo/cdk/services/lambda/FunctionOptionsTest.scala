/*
 * Tests that FunctionOptions turns Scala options into the CDK's FunctionOptions. The tests read
 * the result through its Java getters and cover given values, the four Boolean flags, and options
 * that are left out or given empty collections.
 */
package io.taltavo.cdk.services.lambda

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import software.amazon.awscdk.Duration
import software.amazon.awscdk.services.lambda.{FunctionOptions => CdkFunctionOptions}

import scala.collection.JavaConverters._

class FunctionOptionsTest {

  @Test
  def buildsOptionsWithTheNamedValues(): Unit = {
    val options = FunctionOptions(
      timeout = Some(Duration.seconds(30)),
      functionName = Some("handler"),
      memorySize = Some[Number](256),
      environment = Some(Map("STAGE" -> "test"))
    )
    // getTimeout returns a Duration and toSeconds returns a Number, so intValue is needed before
    // comparing with 30.
    assertEquals(30, options.getTimeout.toSeconds.intValue)
    assertEquals("handler", options.getFunctionName)
    assertEquals(256, options.getMemorySize.intValue)
    assertEquals(Map("STAGE" -> "test").asJava, options.getEnvironment)
  }

  @Test
  def onlyAllowPublicSubnetLeftOutBecomesFalseAndGivenFlagsArriveAsGiven(): Unit = {
    // Reads the four Boolean getters in a fixed order, so each expected list lines up with them
    // position by position.
    def flags(options: CdkFunctionOptions): List[java.lang.Boolean] = List(options.getAllowPublicSubnet,
      options.getProfiling, options.getAllowAllOutbound, options.getDeadLetterQueueEnabled)
    val f = java.lang.Boolean.FALSE
    val t = java.lang.Boolean.TRUE
    // A null Boolean stands for a flag the result leaves unset.
    val unset: java.lang.Boolean = null
    // An explicit false would stop a queue, a profiling group or security groups from being used.
    assertEquals(List(f, unset, unset, unset), flags(FunctionOptions()))
    // Given false, all four flags come back as false.
    assertEquals(List(f, f, f, f), flags(FunctionOptions(allowPublicSubnet = Some(false), profiling = Some(false),
      allowAllOutbound = Some(false), deadLetterQueueEnabled = Some(false))))
    assertEquals(List(t, t, t, t), flags(FunctionOptions(allowPublicSubnet = Some(true), profiling = Some(true),
      allowAllOutbound = Some(true), deadLetterQueueEnabled = Some(true))))
  }

  @Test
  def optionsLeftOutAreNullAndEmptyCollectionsArriveEmpty(): Unit = {
    // Some(Nil) and Some(Map()) are given explicitly, so they should arrive as empty collections
    // and not as null.
    val options = FunctionOptions(layers = Some(Nil), environment = Some(Map()))
    assertNull(options.getFunctionName)
    assertNull(options.getTimeout)
    assertNull(options.getMemorySize)
    assertNull(options.getInitialPolicy)
    assertNull(options.getRole)
    // Only the options that were given come back non-null, and these ones come back empty.
    assertEquals(java.util.Collections.emptyList(), options.getLayers)
    assertEquals(java.util.Collections.emptyMap(), options.getEnvironment)
  }
}
