/*
 * Builds a stack with an EC2 task definition and adds one container to it through the
 * ContainerDefinition helper, with the stack in implicit scope. It then synthesizes that stack and
 * prints what each task definition resource holds under ContainerDefinitions. Separately, it
 * builds FunctionOptions from Scala options and reads three of them back through the CDK getters.
 */
package io.taltavo.cdk.example

import io.taltavo.cdk.services.ecs.ContainerDefinition
import io.taltavo.cdk.services.lambda.FunctionOptions
import software.amazon.awscdk.{App, Duration, Stack}
import software.amazon.awscdk.assertions.Template
import software.amazon.awscdk.services.ecs.{ContainerImage, Ec2TaskDefinition, PortMapping}

import scala.collection.JavaConverters._

/**
 * A caller's part: a stack with one container in an EC2 task definition, and a set of Lambda
 * function options. Prints the synthesized container definitions and the options' values.
 */
object Example {

  def main(args: Array[String]): Unit = {
    // Marked implicit so that calls which take a Stack implicitly pick it up; it is also the stack
    // synthesized below.
    implicit val stack: Stack = new Stack(new App(), "ExampleStack")
    val taskDefinition = new Ec2TaskDefinition(stack, "TaskDefinition")
    ContainerDefinition(
      "WebContainer",
      taskDefinition,
      image = Some(ContainerImage.fromRegistry("nginx:latest")),
      memoryLimitMiB = Some[Number](512),
      environment = Some(Map("STAGE" -> "example")),
      portMappings = Some(List(
        PortMapping.builder().containerPort(80).build(),
        PortMapping.builder().containerPort(443).build()))
    )
    // Template.fromStack synthesizes the stack, and findResources gives one property map per task
    // definition, keyed by logical id.
    Template.fromStack(stack).findResources("AWS::ECS::TaskDefinition").asScala.values.foreach { resource =>
      // The resource map's values are untyped, so Properties has to be cast before it can be read.
      println("ContainerDefinitions: " + resource.get("Properties").asInstanceOf[java.util.Map[_, _]].get("ContainerDefinitions"))
    }

    val options = FunctionOptions(
      timeout = Some(Duration.seconds(30)),
      functionName = Some("example-function"),
      environment = Some(Map("STAGE" -> "example"))
    )
    // getTimeout returns the CDK Duration, and toSeconds turns it back into 30.
    println("FunctionOptions: functionName=" + options.getFunctionName +
      ", timeout=" + options.getTimeout.toSeconds + "s, environment=" + options.getEnvironment)
  }
}
