/*
 * Tests the ContainerDefinition helper against the CloudFormation it produces. Each test builds a
 * fresh stack in implicit scope and adds an EC2 task definition. It calls the helper, then reads
 * the synthesized container definitions back by name through containers. The tests cover named
 * options, flag defaults, options that are left out, empty lists and a repeated id.
 */
package io.taltavo.cdk.services.ecs

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import software.amazon.awscdk.{App, Stack}
import software.amazon.awscdk.assertions.Template
import software.amazon.awscdk.services.ecs.{ContainerImage, Ec2TaskDefinition, PortMapping}

import scala.collection.JavaConverters._

class ContainerDefinitionTest {

  /**
   * Each test gets its own App and stack, so construct ids such as TaskDefinition or Web never
   * clash across tests.
   */
  private def newStack(): Stack = new Stack(new App(), "TestStack")

  /** The container definitions of the one task definition in the synthesized stack, by name. */
  private def containers(stack: Stack): Map[String, java.util.Map[String, AnyRef]] = {
    // The call to head assumes the stack holds at least one task definition and takes an arbitrary
    // one if there are several; with none, it throws NoSuchElementException.
    val taskDefinition = Template.fromStack(stack).findResources("AWS::ECS::TaskDefinition").asScala.values.head
    val properties = taskDefinition.get("Properties").asInstanceOf[java.util.Map[String, AnyRef]]
    // Entries are keyed by the synthesized Name; if two containers share a name, toMap keeps the
    // later one.
    properties.get("ContainerDefinitions").asInstanceOf[java.util.List[java.util.Map[String, AnyRef]]].asScala
      .map(container => container.get("Name").toString -> container).toMap
  }

  @Test
  def addsTheContainerWithTheNamedOptionsToTheTaskDefinition(): Unit = {
    implicit val stack: Stack = newStack()
    val taskDefinition = new Ec2TaskDefinition(stack, "TaskDefinition")
    ContainerDefinition(
      "Web",
      taskDefinition,
      containerName = Some("web"),
      image = Some(ContainerImage.fromRegistry("nginx:latest")),
      memoryLimitMiB = Some[Number](512),
      environment = Some(Map("STAGE" -> "test")),
      portMappings = Some(List(PortMapping.builder().containerPort(80).build()))
    )
    // The lookup uses "web", the containerName, and not the id "Web", so it also checks that
    // containerName sets the synthesized Name.
    val web = containers(stack)("web")
    assertEquals("nginx:latest", web.get("Image"))
    assertEquals(512, web.get("Memory").asInstanceOf[Number].intValue)
    // The environment map is synthesized as a list of Name and Value maps, one per entry, so the
    // expected value is built as Java collections.
    assertEquals(List(Map("Name" -> "STAGE", "Value" -> "test").asJava).asJava, web.get("Environment"))
    assertEquals(80, web.get("PortMappings").asInstanceOf[java.util.List[java.util.Map[String, AnyRef]]]
      .get(0).get("ContainerPort").asInstanceOf[Number].intValue)
  }

  @Test
  def flagsLeftOutTakeTheirDefaultsAndGivenFlagsArriveAsGiven(): Unit = {
    implicit val stack: Stack = newStack()
    val taskDefinition = new Ec2TaskDefinition(stack, "TaskDefinition")
    val image = Some(ContainerImage.fromRegistry("nginx:latest"))
    val memory = Some[Number](256)
    // LeftOut omits all four flags, False sets all four to false and True sets all four to true.
    ContainerDefinition("LeftOut", taskDefinition, image = image, memoryLimitMiB = memory)
    ContainerDefinition("False", taskDefinition, image = image, memoryLimitMiB = memory,
      essential = Some(false), privileged = Some(false), disableNetworking = Some(false),
      readonlyRootFilesystem = Some(false))
    ContainerDefinition("True", taskDefinition, image = image, memoryLimitMiB = memory,
      essential = Some(true), privileged = Some(true), disableNetworking = Some(true),
      readonlyRootFilesystem = Some(true))
    val flags = List("Essential", "Privileged", "DisableNetworking", "ReadonlyRootFilesystem")
    val byName = containers(stack)
    // essential left out keeps the default of true, so a task's only container is essential.
    val expected = List("LeftOut" -> List(true, false, false, false), "False" -> List(false, false, false, false),
      "True" -> List(true, true, true, true))
    // The getter returns null for a missing key, so a false here means the flag was synthesized as
    // false rather than left out.
    for ((name, values) <- expected) assertEquals(values, flags.map(byName(name).get(_)), name)
  }

  @Test
  def optionsLeftOutStayUnsetAndEmptyListsArriveEmpty(): Unit = {
    implicit val stack: Stack = newStack()
    val taskDefinition = new Ec2TaskDefinition(stack, "TaskDefinition")
    ContainerDefinition("Web", taskDefinition, image = Some(ContainerImage.fromRegistry("nginx:latest")),
      memoryLimitMiB = Some[Number](256), command = Some(List()), dnsServers = Some(List()))
    // With no containerName, the synthesized Name falls back to the id "Web".
    val web = containers(stack)("Web")
    for (option <- List("Hostname", "User", "Cpu", "Environment", "EntryPoint", "WorkingDirectory", "StopTimeout"))
      assertFalse(web.containsKey(option), option)
    // Some(List()) synthesizes an empty list, which differs from leaving the option out; that
    // would drop the key, as the loop above checks.
    assertEquals(java.util.Collections.emptyList(), web.get("Command"))
    assertEquals(java.util.Collections.emptyList(), web.get("DnsServers"))
  }

  @Test
  def aRepeatedInternalResourceIdInOneStackFails(): Unit = {
    implicit val stack: Stack = newStack()
    val taskDefinition = new Ec2TaskDefinition(stack, "TaskDefinition")
    ContainerDefinition("Web", taskDefinition, image = Some(ContainerImage.fromRegistry("nginx:latest")))
    // Adding a second container with the same id to the same task definition throws, and the
    // message names the id in quotes.
    val error = assertThrows(classOf[RuntimeException], () =>
      ContainerDefinition("Web", taskDefinition, image = Some(ContainerImage.fromRegistry("nginx:latest"))))
    assertTrue(error.getMessage.contains("'Web'"), error.getMessage)
  }
}
