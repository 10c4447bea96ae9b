package io.taltavo.cdk.services.lambda

import software.amazon.awscdk.Duration
import software.amazon.awscdk.services.codeguruprofiler.IProfilingGroup
import software.amazon.awscdk.services.ec2.{ISecurityGroup, IVpc, SubnetSelection}
import software.amazon.awscdk.services.iam.{IRole, PolicyStatement}
import software.amazon.awscdk.services.kms.IKey
import software.amazon.awscdk.services.lambda.{Architecture, FileSystem, ICodeSigningConfig, IDestination, IEventSource, ILayerVersion, LambdaInsightsVersion, LogRetentionRetryOptions, Tracing, VersionOptions, FunctionOptions => CdkFunctionOptions}
import software.amazon.awscdk.services.logs.RetentionDays
import software.amazon.awscdk.services.sqs.IQueue

import scala.collection.JavaConverters._

/**
 * Scala front for the CDK builder. Every argument defaults to None, so callers name only what they
 * set, e.g. FunctionOptions(timeout = Some(Duration.seconds(30))).
 */
object FunctionOptions {

  /**
   * Builds CDK function options. Unset options are passed on as null, an unset allowPublicSubnet as
   * false.
   */
  def apply(
    codeSigningConfig: Option[ICodeSigningConfig] = None,
    logRetention: Option[RetentionDays] = None,
    initialPolicy: Option[List[_ <: PolicyStatement]] = None,
    layers: Option[List[_ <: ILayerVersion]] = None,
    maxEventAge: Option[Duration] = None,
    functionName: Option[String] = None,
    role: Option[IRole] = None,
    description: Option[String] = None,
    filesystem: Option[FileSystem] = None,
    deadLetterQueue: Option[IQueue] = None,
    environmentEncryption: Option[IKey] = None,
    profilingGroup: Option[IProfilingGroup] = None,
    memorySize: Option[Number] = None,
    allowPublicSubnet: Option[Boolean] = None,
    architecture: Option[Architecture] = None,
    profiling: Option[Boolean] = None,
    vpcSubnets: Option[SubnetSelection] = None,
    onSuccess: Option[IDestination] = None,
    insightsVersion: Option[LambdaInsightsVersion] = None,
    allowAllOutbound: Option[Boolean] = None,
    reservedConcurrentExecutions: Option[Number] = None,
    currentVersionOptions: Option[VersionOptions] = None,
    environment: Option[Map[String, String]] = None,
    securityGroups: Option[List[_ <: ISecurityGroup]] = None,
    vpc: Option[IVpc] = None,
    deadLetterQueueEnabled: Option[Boolean] = None,
    retryAttempts: Option[Number] = None,
    tracing: Option[Tracing] = None,
    onFailure: Option[IDestination] = None,
    logRetentionRetryOptions: Option[LogRetentionRetryOptions] = None,
    logRetentionRole: Option[IRole] = None,
    timeout: Option[Duration] = None,
    events: Option[List[_ <: IEventSource]] = None
  ): CdkFunctionOptions =
    // allowPublicSubnet never reaches the builder as null: None and Some(false) both arrive as
    // false, the builder's own default. The other options, the flags profiling, allowAllOutbound and
    // deadLetterQueueEnabled among them, go through orNull, so None leaves that field null for the
    // builder to decide. Lists and the environment map are wrapped with asJava only when present.
    // An empty Scala list or map still arrives as an empty Java one, not null.
    new CdkFunctionOptions.Builder()
      .codeSigningConfig(codeSigningConfig.orNull)
      .logRetention(logRetention.orNull)
      .initialPolicy(initialPolicy.map(_.asJava).orNull)
      .layers(layers.map(_.asJava).orNull)
      .maxEventAge(maxEventAge.orNull)
      .functionName(functionName.orNull)
      .role(role.orNull)
      .description(description.orNull)
      .filesystem(filesystem.orNull)
      .deadLetterQueue(deadLetterQueue.orNull)
      .environmentEncryption(environmentEncryption.orNull)
      .profilingGroup(profilingGroup.orNull)
      .memorySize(memorySize.orNull)
      .allowPublicSubnet(allowPublicSubnet.map(Boolean.box).getOrElse(false))
      .architecture(architecture.orNull)
      .profiling(profiling.map(Boolean.box).orNull)
      .vpcSubnets(vpcSubnets.orNull)
      .onSuccess(onSuccess.orNull)
      .insightsVersion(insightsVersion.orNull)
      .allowAllOutbound(allowAllOutbound.map(Boolean.box).orNull)
      .reservedConcurrentExecutions(reservedConcurrentExecutions.orNull)
      .currentVersionOptions(currentVersionOptions.orNull)
      .environment(environment.map(_.asJava).orNull)
      .securityGroups(securityGroups.map(_.asJava).orNull)
      .vpc(vpc.orNull)
      .deadLetterQueueEnabled(deadLetterQueueEnabled.map(Boolean.box).orNull)
      .retryAttempts(retryAttempts.orNull)
      .tracing(tracing.orNull)
      .onFailure(onFailure.orNull)
      .logRetentionRetryOptions(logRetentionRetryOptions.orNull)
      .logRetentionRole(logRetentionRole.orNull)
      .timeout(timeout.orNull)
      .events(events.map(_.asJava).orNull)
      .build()
}
